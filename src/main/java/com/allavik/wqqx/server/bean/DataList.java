/*
 * A page holder whose dataList is a raw List, so readers cast each row to the bean type of the
 * request they made.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list answer: the paging numbers and the rows of that page.
 */
public class DataList implements Serializable {

    private static final long serialVersionUID = 1L;

    public int count;
    public int totalPages;
    public int totalRows;
    @SuppressWarnings("rawtypes")
    public List dataList;
}
