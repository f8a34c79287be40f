/*
 * Builds a dialog-like overlay out of a Fragment that is placed into a container view by a
 * fragment transaction rather than shown as a window. Builder collects settings into Params, and
 * build() creates the fragment with a configure hook that wires those settings to run later. In
 * onCreate that hook fills the internal callbacks and the caller's eventHandler fills a separate
 * events object; in onCreateView the layout is inflated, the view fields are bound, and both
 * onViewCreated hooks then run. Params.apply touches the lateinit views, so it only works once
 * onCreateView has assigned them.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.Log2
import com.bravolor.mainmodel.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FlexibleAlertDialog : Fragment() {

    /**
     * Hook set for one dialog; each hook defaults to an empty lambda, so invoking one that was
     * never assigned does nothing.
     */
    class Callbacks {
        var onViewCreated: (View) -> Unit = {}
        var onShow: () -> Unit = {}
        var onDismiss: () -> Unit = {}
        var onHide: () -> Unit = {}
        var onDestroy: () -> Unit = {}
    }

    class Builder(context: Context) {
        /**
         * Holds the Builder's settings until the fragment has a view; nullable fields mean "not
         * set" and are skipped when applied.
         */
        class Params {
            var context: Context? = null
            var title: CharSequence? = null
            var message: CharSequence? = null
            var messageText: CharSequence? = null
            var messageListener: ((FlexibleAlertDialog) -> Unit)? = null
            var cancelText: CharSequence? = null
            var cancelListener: ((FlexibleAlertDialog) -> Unit)? = null
            var cancelable = true
            var layout: Int? = null
            var view: View? = null
            var eventHandler: ((Callbacks, FlexibleAlertDialog) -> Unit)? = null
            var containerId: Int? = null
            var fragmentManager: FragmentManager? = null


            /**
             * Runs from the internal onViewCreated hook, after the views exist; calling it earlier
             * throws UninitializedPropertyAccessException on the lateinit fields. Layout content
             * is added before a direct view, so if both are set the view appears below it.
             */
            fun apply(dialog: FlexibleAlertDialog) {
                this.title?.let {
                    dialog.setTitle(it)
                }

                this.message?.let {
                    dialog.setMessage(it)
                }

                this.layout?.let {
                    dialog.addLayout(it)
                }

                this.view?.let {
                    dialog.addView2(it)
                }

                this.containerId?.let {
                    dialog.containerId = it
                }

                dialog.cancelable = this.cancelable

                this.fragmentManager?.let {
                    dialog.mFragmentManager = it
                }

                // A button is shown when either its text or its listener was set; a listener with
                // no text keeps the layout's default label.
                if (this.messageText != null || this.messageListener != null) {
                    dialog.setOkButton(this.messageText, this.messageListener)
                }

                if (this.cancelText != null || this.cancelListener != null) {
                    dialog.setCancelButton(this.cancelText, this.cancelListener)
                }
            }

            /**
             * Runs from the internal onShow hook in onCreate, before the user handler is invoked
             * there, so it sees the same handler that build() already copied.
             */
            fun applyEvent(dialog: FlexibleAlertDialog) {
                this.eventHandler?.let {
                    dialog.eventHandler = it
                }

            }
        }

        val params = Params()

        init {
            params.context = context
        }

        fun setCancelable(cancelable: Boolean): Builder {
            params.cancelable = cancelable
            return this
        }

        @Suppress("unused")
        fun setTitle(titleId: Int) = apply {
            // With no context the title stays null and the dialog keeps the layout's title text.
            params.title = params.context?.getString(titleId) ?: null
        }

        @Suppress("unused")
        fun setMessage(message: CharSequence) = apply {
            params.message = message
        }

        @Suppress("unused")
        fun setFragmentManager(fragmentManager: FragmentManager) = apply {
            params.fragmentManager = fragmentManager
        }

        /**
         * The listener is required here but does not dismiss the dialog; it receives the dialog
         * and must call dismiss() itself if needed.
         */
        fun setOkButton(
            message: CharSequence? = null,
            listener: ((FlexibleAlertDialog) -> Unit)
        ) = apply {
            params.messageListener = listener
            params.messageText = message
        }

        fun setCancelButton(
            message: CharSequence? = null,
            listener: ((FlexibleAlertDialog) -> Unit)
        ) = apply {
            params.cancelListener = listener
            params.cancelText = message
        }

        @Suppress("unused")
        fun setLayout(@LayoutRes layout: Int) = apply {
            // Clears any stored view, so only the inflated layout is added by Params.apply.
            params.layout = layout
            params.view = null
        }

        fun setContainerId(@IdRes containerId: Int) = apply {
            params.containerId = containerId
        }

        fun setEventHandler(handler: (Callbacks, FlexibleAlertDialog) -> Unit) = apply {
            params.eventHandler = handler
        }

        @Suppress("unused")
        fun show(
            @IdRes containerViewId: Int
        ) = run {
            // Returns the dialog even when show() did nothing, for example with no fragment
            // manager or a container id of -1.
            val dialog = build()
            dialog.show(containerViewId)
            dialog
        }

        /**
         * Fragment manager, cancelable and eventHandler are copied at once because show() and
         * onCreateView read them before the deferred hooks run.
         */
        fun build(): FlexibleAlertDialog {
            return FlexibleAlertDialog().apply {
                mFragmentManager = params.fragmentManager
                cancelable = params.cancelable

                this@Builder.params.eventHandler?.let {
                    eventHandler = it
                }

                // Inside these lambdas `this` is the new dialog from the surrounding apply block,
                // and `params.apply(this)` resolves to the Params member function, not the
                // standard library's apply.
                configure = {
                    it.onViewCreated = {
                        params.apply(this)
                    }
                    it.onShow = {
                        params.applyEvent(this)
                    }
                }
            }
        }
    }

    /**
     * Filled only by configure, so the Builder's wiring cannot be overwritten by the caller's
     * handler.
     */
    private val callbacks = Callbacks()
    /**
     * Filled only by eventHandler, giving the caller its own onViewCreated and onShow hooks.
     */
    private val events = Callbacks()

    var mFragmentManager: FragmentManager? = null

    lateinit var titleTextView: TextView

    lateinit var messageTextView: TextView

    var configure: (Callbacks) -> Unit = { }

    /**
     * Forces the message view visible each time, whatever visibility the layout gives it.
     */
    fun setMessage(message: CharSequence) {
        messageTextView.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    fun setTitle(title: CharSequence) {
        titleTextView.apply { text = title }
    }

    lateinit var okButton: Button

    lateinit var cancelButton: Button

    lateinit var content: LinearLayout

    /**
     * Clicking only forwards to the listener; a null listener makes the click a no-op.
     */
    private fun onOkClicked(
        listener: ((FlexibleAlertDialog) -> Unit)?,
        dialog: FlexibleAlertDialog, view: View
    ) {
        listener?.invoke(dialog)
    }

    private fun onCancelClicked(
        listener: ((FlexibleAlertDialog) -> Unit)?,
        dialog: FlexibleAlertDialog, view: View
    ) {
        listener?.invoke(dialog)
    }

    /**
     * Calling this again replaces the earlier click listener, since a view holds a single
     * OnClickListener.
     */
    fun setOkButton(
        message: CharSequence?,
        listener: ((FlexibleAlertDialog) -> Unit)?
    ) {
        okButton.apply {
            visibility = View.VISIBLE
            setOnClickListener { onOkClicked(listener, this@FlexibleAlertDialog, it) }
        }

        message?.let {
            okButton.text = it
        }
    }

    fun setCancelButton(
        message: CharSequence?,
        listener: ((FlexibleAlertDialog) -> Unit)?
    ) {
        cancelButton.apply {
            visibility = View.VISIBLE
            setOnClickListener { onCancelClicked(listener, this@FlexibleAlertDialog, it) }
        }

        message?.let {
            cancelButton.text = it
        }
    }

    fun addLayout(@LayoutRes layoutId: Int) {
        // Inflating with a null root drops the layout root's own layout params, so they are
        // replaced just below with full width and wrapped height.
        val layout = layoutInflater.inflate(layoutId, null)
        layout.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        content.addView(layout)
    }

    fun addView2(view: View) {
        view.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        content.addView(view)
    }

    var containerId: Int = 0

    var cancelable: Boolean = true

    /**
     * Called in onCreate with the events object and this dialog; the default ignores both.
     */
    var eventHandler: (Callbacks, FlexibleAlertDialog) -> Unit = { _, _ -> }


    fun show(
        @IdRes containerViewId: Int
    ) {
        Log2.log("show: parent $containerViewId")
        Log2.log("show: mFragmentManager ${mFragmentManager == null}")

        // -1 means there is no container to show the dialog in
        if (containerViewId == -1) return
        // With a null fragment manager nothing is committed and the fragment never appears.
        // replace() removes any fragment already in that container; commit() throws
        // IllegalStateException after the host has saved its state, which is caught here and
        // recorded to Crashlytics.
        try {
            mFragmentManager?.let {
                it.beginTransaction().apply {
                    replace(
                        containerViewId,
                        this@FlexibleAlertDialog,
                        "flexible_alert_dialog"
                    ).commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun dismiss() {
        try {
            mFragmentManager?.let {
                it.beginTransaction().apply {
                    // Allows state loss so dismissing after the host saved its state does not
                    // throw; failures here are only printed, not sent to Crashlytics.
                    remove(this@FlexibleAlertDialog).commitAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before onCreateView, so both onShow hooks fire before any view exists and must not
     * touch the view fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs the Builder's hooks; on a dialog created without build(), configure is empty
        // and both internal hooks stay as no-ops.
        this.configure(callbacks)
        callbacks.onShow()


        // The caller's handler assigns hooks on events here; only onShow and onViewCreated are
        // invoked later in this class.
        eventHandler(events, this)
        events.onShow()

        Log2.log("onCreate")
    }

    private fun dismissOnClick(dialog: FlexibleAlertDialog, view: View?) {
        dialog.dismiss()
    }

    private fun dismissOnOptionalClick(dialog: FlexibleAlertDialog, view: View?) {
        dialog.dismiss()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        val view =
            inflater.inflate(R.layout.flexible_alert_dialog, container, false)

        titleTextView =
            view.findViewById(R.id.title)
        messageTextView =
            view.findViewById(R.id.message)
        okButton =
            view.findViewById(R.id.ok_button)
        cancelButton =
            view.findViewById(R.id.cancel_button)
        content =
            view.findViewById(R.id.content)

        // The close button dismisses regardless of the cancelable flag.
        view.findViewById<View>(R.id.close_button).setOnClickListener {
            dismissOnClick(
                this@FlexibleAlertDialog,
                it
            )
        }

        // Tapping the background only dismisses a cancelable dialog
        if (cancelable) {
            view.findViewById<View>(R.id.background).setOnClickListener {
                dismissOnOptionalClick(this@FlexibleAlertDialog, it)
            }
        }

        // Builder settings are applied before the caller's hook, so the caller sees the title,
        // message, buttons and content already in place.
        callbacks.onViewCreated.invoke(view)
        events.onViewCreated.invoke(view)

        Log2.log("onCreateView")
        return view
    }
}
