package com.jalvetix.train12306.response;

import com.jalvetix.train12306.domain.DaigouContact;

import java.util.List;

/**
 * The contacts added to the purchase platform at once (AddMultiContactAction).
 */
public class DaigouAddMultiContactResponse extends Response {
    public List<DaigouContact> contactList;
}
