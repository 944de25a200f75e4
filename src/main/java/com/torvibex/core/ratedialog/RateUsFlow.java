package com.torvibex.core.ratedialog;

import com.torvibex.core.analytics.EventTracker;
import com.torvibex.core.arch.base.RunnableTask;
import com.torvibex.core.dialog.PurchaseCallback;
import com.torvibex.core.feedback.FeedbackForm;
import com.torvibex.core.prefs.RatingAnswer;
import com.torvibex.core.prefs.RatingCondition;
import com.torvibex.core.ratedialog.config.RatingConfig;
import com.torvibex.core.ratedialog.config.RatingConfigProvider;

/**
 * Drives the rating prompt: an initial question, then a like stage or a dislike stage.
 */
public final class RateUsFlow {

    EventTracker analytics;
    private final RatingCondition conditions;
    private final RatingConfig initialStage;
    PurchaseCallback dialogPresenter;
    FeedbackForm feedbackForm;

    final RatingConfig likeStage;
    final RatingConfig dislikeStage;

    public RateUsFlow(RatingConfigProvider configs,
                      RatingCondition conditions,
                      EventTracker analytics) {

        // All three stages are read once here, so later changes in the provider are not seen.
        this.initialStage = configs.initialConfig();
        this.likeStage = configs.likeConfig();
        this.dislikeStage = configs.dislikeConfig();
        this.conditions = conditions;
        this.analytics = analytics;
    }

    public final void configure(PurchaseCallback dialogPresenter, FeedbackForm feedbackForm) {
        this.dialogPresenter = dialogPresenter;
        this.feedbackForm = feedbackForm;
    }

    public final void show() {
        // Nothing is shown until configure has supplied both the presenter and the feedback form,
        // nor once the user has answered.
        if (dialogPresenter == null || feedbackForm == null || RatingAnswer.isAnswered()) {
            return;
        }

        // The first callback handles the negative answer and the second the positive one. Each
        // click is logged, and its answer stored, before the next dialog or page opens. The
        // callbacks read dialogPresenter and feedbackForm when clicked, not when show ran, so a
        // later configure call affects pending dialogs.
        dialogPresenter.showDialog(initialStage, new RunnableTask() {
            @Override public final void run() {
                analytics.logClick("rate_us_do_not_like_app");
                RatingAnswer.DO_NOT_LIKE_APP.save();
                dialogPresenter.showDialog(dislikeStage, new RunnableTask() {
                    @Override public final void run() {
                        analytics.logClick("rate_us_refused_to_contact_us");
                    }
                }, new RunnableTask() {
                    @Override public final void run() {
                        analytics.logClick("rate_us_contact_us");
                        feedbackForm.openContactForm();
                    }
                });
            }
        }, new RunnableTask() {
            @Override public final void run() {
                analytics.logClick("rate_us_like_app");
                dialogPresenter.showDialog(likeStage, new RunnableTask() {
                    @Override public final void run() {
                        analytics.logClick("rate_us_refused_to_rate_app");
                        RatingAnswer.REFUSED_TO_RATE.save();
                    }
                }, new RunnableTask() {
                    @Override public final void run() {
                        analytics.logClick("rate_us_rate_app");
                        RatingAnswer.RATED.save();
                        feedbackForm.openRatingPage();
                    }
                });
            }
        });
    }
}
