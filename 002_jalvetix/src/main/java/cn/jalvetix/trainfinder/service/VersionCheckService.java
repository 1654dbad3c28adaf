package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.item.CheckVerisonData;

/**
 * The update check service (code 5) under the name the older search screen uses.
 */
public abstract class VersionCheckService<E extends CheckVerisonData> extends TFCheckUpdateService<E> {
}
