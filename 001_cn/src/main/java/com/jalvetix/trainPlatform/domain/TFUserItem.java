package com.jalvetix.trainPlatform.domain;

/**
 * A user of the purchase platform. The fields (userName, password, realName, mobile, email, sysId)
 * are those of cn.jalvetix.trainfinder.model.item.TFUserItem, so one user can be handed to either.
 */
public class TFUserItem extends cn.jalvetix.trainfinder.model.item.TFUserItem {
}
