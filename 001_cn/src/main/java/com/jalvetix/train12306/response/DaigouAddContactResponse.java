package com.jalvetix.train12306.response;

import com.jalvetix.train12306.domain.DaigouContact;

/**
 * The contact added to the purchase platform (AddContactAction).
 */
public class DaigouAddContactResponse extends Response {
    public DaigouContact contact;
}
