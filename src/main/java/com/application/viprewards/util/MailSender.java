/*
 * Declares a package-private class MailSender with no fields or methods.
 */
package com.application.viprewards.util;

class MailSender {
}
