package com.galvotor.api.bean;

/**
 * The article attached to an item. No field of it is read yet.
 */
public class ArticleBean {
}
