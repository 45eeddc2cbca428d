/*
 * A serializable category node. subcate holds children of the same type, so categories nest, and
 * pageNumber records the last page loaded.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * A news category (with its sub-categories) and the page of it loaded last.
 */
public class NewsCategories implements Serializable {
    private String id;
    private String name;
    /**
     * Defaults to 0, which matches the news request's zero-based page.
     */
    private int pageNumber;
    /**
     * May be null for a leaf category.
     */
    private List<NewsCategories> subcate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<NewsCategories> getSubcate() {
        return subcate;
    }

    public void setSubcate(List<NewsCategories> subcate) {
        this.subcate = subcate;
    }
}
