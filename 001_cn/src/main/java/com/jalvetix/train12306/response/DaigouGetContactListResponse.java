package com.jalvetix.train12306.response;

import com.jalvetix.train12306.domain.DaigouContact;

import java.util.List;

/**
 * The contacts saved on the purchase platform (GetContactListAction).
 */
public class DaigouGetContactListResponse extends Response {
    public List<DaigouContact> contactList;
}
