/*
 * Configuration screen for one widget id. It loads the widget's saved word type, show-app-name
 * flag, color type and color from WidgetPrefs into the form. A horizontal color picker shows each
 * choice live on a preview view. Confirming writes all values back, marks the widget as no longer
 * new, redraws it and returns RESULT_OK with its id. The color type decides how the color value is
 * read: 1 means a color int applied with setBackgroundColor, 2 means a drawable resource id loaded
 * through AppCompatResources, so the two values must always be saved and read together.
 */
package com.bravolor.mainmodel.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import app.res.Drawables
import app.res.IdRes
import app.res.StringIds
import com.bravolor.mainmodel.extension.ColorHorizontalScrollView
import widgets.WidgetPrefs
import widgets.WidgetUpdater
import com.bravolor.mainmodel.databinding.WidgetConfigureBinding

class WordOfDayWidgetConfigureActivity : Activity(){

    companion object {
        /**
         * A drawable resource, so it only makes sense with color type 2.
         */
        @DrawableRes
        val DEFAULT_COLOR = Drawables.widget_default_background

        const val WIDGET_TYPE_KEY = "widget_type"
        const val WIDGET_SHOWAPPNAME_KEY = "widget_show_app_name"
        const val WIDGET_COLOR_TYPE = "widget_color_type"
        const val WIDGET_COLOR_KEY = "widget_color"
        /**
         * Stays true until the first confirm, and chooses between the create and update labels on
         * the button.
         */
        const val WIDGET_IS_NEW_CREATED = "widget_new_created"
    }
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    private var color = DEFAULT_COLOR

    private lateinit var binding: WidgetConfigureBinding

    private val confirmListener = View.OnClickListener {  onConfirmClicked(it) }

    private fun onConfirmClicked(view: View){
        // Maps the checked radio button to types 1 to 4; with none checked it falls back to 2, the
        // same default onCreate uses when reading.
        val wordType = when(binding.radioGroup.checkedRadioButtonId) {
            IdRes.radio_type_1 -> 1
            IdRes.radio_type_2 -> 2
            IdRes.radio_type_3 -> 3
            IdRes.radio_type_4 -> 4
            else ->2
        }
        WidgetPrefs.put(this, appWidgetId, WIDGET_TYPE_KEY, wordType)
        WidgetPrefs.put(this, appWidgetId, WIDGET_SHOWAPPNAME_KEY, binding.showAppName.isChecked)
        WidgetPrefs.put(this, appWidgetId, WIDGET_COLOR_TYPE, colorType)
        WidgetPrefs.put(this, appWidgetId, WIDGET_COLOR_KEY, color)
        // Later openings of this screen then show the update label instead of create.
        WidgetPrefs.put(this, appWidgetId, WIDGET_IS_NEW_CREATED, false)
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Redraws the widget with the new settings before the result is returned to the host.
        WidgetUpdater.updateWidget(this, appWidgetManager, appWidgetId)
        val resultValue = Intent()
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(RESULT_OK, resultValue)
        finish()
    }

    /**
     * Defaults to 2 to match DEFAULT_COLOR being a drawable resource; it is overwritten from prefs
     * in onCreate.
     */
    private var colorType: Int = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving without confirming reports cancellation, which makes the host
        // drop a newly placed widget.
        setResult(RESULT_CANCELED)
        binding = WidgetConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.confirmButton.setOnClickListener(confirmListener)

        binding.colorPicker.setOnChangeListener { position, response ->
            when (response) {
                is ColorHorizontalScrollView.ColorResponse.Selected -> {
                    binding.previewView.setBackgroundColor(response.color)
                }
                is ColorHorizontalScrollView.ColorResponse.Custom -> {
                    binding.previewView.background = AppCompatResources.getDrawable(this, response.color)
                }
            }

            // Selected carries a color int and becomes type 1, while Custom carries a drawable
            // resource id and becomes type 2; this pairing is what onConfirmClicked saves.
            val result: Pair<Int, Int> = when (response) {
                is ColorHorizontalScrollView.ColorResponse.Selected -> {
                    Pair(1, response.color)
                }
                is ColorHorizontalScrollView.ColorResponse.Custom -> {
                    Pair(2, response.color)
                }

            }
            colorType = result.first
            color = result.second

            // Redraws the preview from the stored pair, so it matches what will be saved.
            when (colorType) {
                1 -> {
                    binding.previewView.setBackgroundColor(color)
                }
                2 -> {
                    binding.previewView.background = AppCompatResources.getDrawable(this, color)
                }
                else -> {}
            }
        }
        val extras = intent.extras
        if (extras != null) {
            // An intent without the id keeps INVALID_APPWIDGET_ID, which the check below treats as
            // fatal.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Finishes with the RESULT_CANCELED set earlier, so nothing is configured.
            finish()
            return
        }
        val wordType = WidgetPrefs.get(this, appWidgetId, WIDGET_TYPE_KEY, 2)
        when(wordType) {
            1 -> binding.radioType1.isChecked = true
            2 -> binding.radioType2.isChecked = true
            3 -> binding.radioType3.isChecked = true
            4 -> binding.radioType4.isChecked = true
        }
        val showAppName = WidgetPrefs.get(this, appWidgetId,
            WIDGET_SHOWAPPNAME_KEY, true)
        binding.showAppName.isChecked = showAppName

        val isNew = WidgetPrefs.get(this, appWidgetId,
            WIDGET_IS_NEW_CREATED, true)
        binding.confirmButton.text = if(isNew) getString(StringIds.create_widget) else getString(
            StringIds.update_widget)

        // Both values fall back together, type 2 with the drawable default, so a fresh widget
        // loads its preview as a drawable.
        colorType = WidgetPrefs.get(this, appWidgetId, WIDGET_COLOR_TYPE, 2)
        color = WidgetPrefs.get(this, appWidgetId, WIDGET_COLOR_KEY, DEFAULT_COLOR)
        when (colorType) {
            1 -> {
                binding.previewView.setBackgroundColor(color)
            }
            2 -> {
                binding.previewView.background = AppCompatResources.getDrawable(this, color)
            }
        }
    }
}
