package com.torvibex.core.feedback;

/**
 * Where the rate-us answers lead: the contact form, or the app's store page.
 */
public interface FeedbackForm {

    void openContactForm();

    void openRatingPage();
}
