package cn.jalvetix.trainfinder.service;

/**
 * ServiceLocator under the name the user-account control uses.
 */
public class ServiceManager extends ServiceLocator {
}
