/*
 * Holds one category page as three independent lists (articles, banner pictures and categories),
 * each of which may be null until set.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

/**
 * A news category's page as cached: its articles, banner pictures and the categories.
 */
public class NewsData implements Serializable {
    /**
     * Fed to NewsArticlesAdapter, which reads this list without copying it.
     */
    private List<NewsArticles> articles;
    private List<NewsCarouSal> carouselFigures;
    private List<NewsCategories> categories;

    public List<NewsArticles> getArticles() {
        return articles;
    }

    public void setArticles(List<NewsArticles> articles) {
        this.articles = articles;
    }

    public List<NewsCarouSal> getCarouselFigures() {
        return carouselFigures;
    }

    public void setCarouselFigures(List<NewsCarouSal> carouselFigures) {
        this.carouselFigures = carouselFigures;
    }

    public List<NewsCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<NewsCategories> categories) {
        this.categories = categories;
    }
}
