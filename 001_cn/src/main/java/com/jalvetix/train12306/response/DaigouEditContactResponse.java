package com.jalvetix.train12306.response;

import com.jalvetix.train12306.domain.DaigouContact;

/**
 * The contact as changed on the purchase platform (EditContactAction).
 */
public class DaigouEditContactResponse extends Response {
    public DaigouContact contact;
}
