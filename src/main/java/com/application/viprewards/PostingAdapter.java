package com.application.viprewards;

/**
 * Declared as the type of unused fields in ProfileActivity and AddDealActivity; nothing creates it.
 */
public class PostingAdapter {
}
