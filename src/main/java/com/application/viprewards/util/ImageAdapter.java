package com.application.viprewards.util;

/**
 * Declared as the type of unused fields in ProductDetailActivity and RxActivity; nothing creates it.
 */
public class ImageAdapter {
}
