/*
 * Lets the user choose crash reporting and analytics consent with two checkboxes backed by a
 * PrivacyManager over preference storage. Each checkbox passes its new state to the manager as
 * soon as it changes. The toggle button checks both boxes, and the continue button calls confirm
 * before closing the screen.
 */
package com.torvibex.core.privacy

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.torvibex.core.arch.base.BaseActivity
import com.torvibex.core.util.PreferencesHelper
import com.torvibex.ringtoneslicer.R

class CorePrivacyConsentActivity : BaseActivity() {

    private lateinit var privacyManager: PrivacyManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_core_privacy)
        val continueButton = findViewById<Button>(R.id.continue_button)
        val selectAllButton = findViewById<Button>(R.id.toggle_all_button)
        val crashlyticsCheckbox = findViewById<CheckBox>(R.id.crashlytics)
        val analyticsCheckbox = findViewById<CheckBox>(R.id.analytics)

        privacyManager = PrivacyManagerImpl(
            PrivacyPrefsStorage(PreferencesHelper.getInstance())
        )

        // The stored states are loaded before the listeners below are attached, so setting them
        // here does not send the same values back through the manager.
        crashlyticsCheckbox.isChecked = privacyManager.isCrashlyticsEnabled()
        analyticsCheckbox.isChecked = privacyManager.isAnalyticsEnabled()

        crashlyticsCheckbox.setOnCheckedChangeListener { _, checked ->
            privacyManager.setCrashlyticsEnabled(checked)
        }
        analyticsCheckbox.setOnCheckedChangeListener { _, checked ->
            privacyManager.setAnalyticsEnabled(checked)
        }
        selectAllButton.setOnClickListener(SelectAllClickListener(crashlyticsCheckbox, analyticsCheckbox))
        continueButton.setOnClickListener {
            privacyManager.confirm()
            finish()
        }
    }

    // Back presses are ignored; the screen is left only through the continue button.
    override fun onBackPressed() = Unit


    class SelectAllClickListener(
        private val crashlyticsCheckbox: CheckBox,
        private val analyticsCheckbox: CheckBox
    ) : View.OnClickListener {

        /**
         * Setting isChecked fires a checkbox's change listener only when its state actually
         * changes, so an unchecked box is also saved through the manager while an already checked
         * one is left alone.
         */
        override fun onClick(v: View?) {
            crashlyticsCheckbox.isChecked = true
            analyticsCheckbox.isChecked = true
        }
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
