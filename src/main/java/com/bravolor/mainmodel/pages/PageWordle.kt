/*
 * Runs a word-guessing game screen inside a tab fragment. It inflates the layout, creates a
 * WordleViewModel and a CountDownViewModel, and turns their LiveData updates into board cells, key
 * colours, dialogs and a header timer. Key presses arrive through the KeyboardView listener
 * methods and go straight to the view model, whose events then redraw the board. Dialogs are built
 * with FlexibleAlertDialog inside the binding's container, and the difficulty dialog's Start
 * button is the only path here into startNewGame. A rewarded ad is loaded ahead of time and kept
 * until it is shown or dismissed; earning its reward clears the board.
 */
package com.bravolor.mainmodel.pages

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.backup.BookmarkFragment
import com.bravolor.mainmodel.R
import com.bravolor.mainmodel.databinding.FragmentWordleBinding
import com.bravolor.mainmodel.helper.DictionaryDatabase
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.helper.Settings
import com.bravolor.mainmodel.helper.wordle.WordleDataSource
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import countdown.CountDownViewModel
import app.dialog.FlexibleAlertDialog
import enums.keyStateOf
import enums.letterStateOf
import app.keyboard.BoardView
import app.keyboard.KeyboardEvent
import app.keyboard.KeyboardView
import app.keyboard.TimeUtils
import app.keyboard.ViewModelEvent
import app.keyboard.WordleViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Log2
import app.ui.helpers.padStart
import app.ui2.BuildGameSceneCoroutine
import app.ui2.SetHelpTextAction

/**
 * Implements the keyboard click listener, so letter, enter and backspace presses are reported to
 * this fragment.
 */
class PageWordle : BookmarkFragment(), KeyboardView.OnKeyboardClickListener {
    /**
     * Assigned only in onCreateView and readable but not settable from outside; every use goes
     * through ?. so a missing view makes header and loading updates do nothing.
     */
    var binding: FragmentWordleBinding? = null
        private set
    /**
     * Both lateinit view models are assigned in setupViewModels; reading them before onCreateView
     * has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: WordleViewModel
    internal lateinit var countDownViewModel: CountDownViewModel
    /**
     * Every observer and helper that touches the keyboard or the board returns early or skips its
     * work while the matching field is null.
     */
    internal var keyboard: KeyboardView? = null
    internal var boardView: BoardView? = null

    override fun getTabId(): Int = 14

    override fun getTitle(): String = getString(R.string.nav_wordle_title)

    /**
     * Holds at most one loaded ad, and null means none is ready. loadRewardedAd returns early
     * while this is set, and the dismiss and show-failure callbacks clear it so the next load can
     * fetch a new one.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Lazy because requireContext() fails before the fragment is attached; the private preference
     * file is opened on first access.
     */
    private val gamePrefs: SharedPreferences by lazy {
        requireContext().getSharedPreferences("wordle_game_data", Context.MODE_PRIVATE)
    }

    /**
     * Uses integer division only, so sub-second remainders are dropped: 3,725,400 ms gives 3725 s,
     * which becomes 1 h, 2 min and 5 s, shown as "01", "02" and "05". Hours do not wrap at 24, so
     * 90,000,000 ms shows "25".
     */
    internal fun formatTime(ms: Long): String {

        val totalSeconds = ms / 1000

        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60

        return getString(
            R.string.wordle_remaining_time_format,
            hours.toString().padStart(2, "0"),
            minutes.toString().padStart(2, "0"),
            seconds.toString().padStart(2, "0")
        )
    }

    /**
     * Maps the attempt limit to its label. Any count other than 4 to 7 yields an empty string, and
     * updateTitle then shows nothing before the language part.
     */
    internal fun getDifficultyText(): String {

        return when (viewModel.getMaxAttempts()) {

            4 -> getString(R.string.difficulty_level_4_text)
            5 -> getString(R.string.difficulty_level_5_text)
            6 -> getString(R.string.difficulty_level_6_text)
            7 -> getString(R.string.difficulty_level_7_text)

            else -> ""
        }
    }

    /**
     * Returns an empty string when only one language is supported, and updateTitle then omits the
     * " / language" suffix. Otherwise a getWordLength() result of exactly 1 picks the second
     * language title and any other value picks the first.
     */
    internal fun getLanguageText(): String {

        return if (!Settings.isTwoLanguageSupported(requireContext())) {

            ""

        } else {

            if (viewModel.getWordLength() == 1) {
                Settings.getSecondLanguageTitle(requireContext())
            } else {
                Settings.getFirstLanguageTitle(requireContext())
            }
        }
    }

    /**
     * Both view models are scoped to this fragment through ViewModelProvider(this), and every
     * observer uses viewLifecycleOwner so it is dropped with the view. initialize() is called
     * last, after every observer has been registered.
     */
    private fun setupViewModels() {

        countDownViewModel =
            ViewModelProvider(this)[CountDownViewModel::class.java]

        countDownViewModel.getTimeLeft().observe(viewLifecycleOwner) {
            updateTimerText(it)
        }

        // When the countdown reports it has finished, the game restarts and resetCountdown starts
        // a new countdown from the view model's current time.
        countDownViewModel.getFinished().observe(viewLifecycleOwner) {
            if (it) {

                viewModel.restart()
                resetCountdown()
            }
        }

        val timeUtils = TimeUtils()

        val dictionary = DictionaryDatabase.getInstance(requireContext(), null)

        val dataSource = WordleDataSource(requireContext(), dictionary, timeUtils)

        // The same TimeUtils instance is handed to both the data source and the view model
        // factory.
        viewModel = ViewModelProvider(
            this,
            WordleViewModel.Factory(dataSource, timeUtils)
        )[WordleViewModel::class.java]

        viewModel.getLoadingState().observe(viewLifecycleOwner) {
            binding?.loading?.root?.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Dispatches one-off game events to dialogs and board animations; event types not listed
        // fall into the empty else branch and are ignored.
        viewModel.getEventChannel().observe(viewLifecycleOwner) {

            when (it) {

                is ViewModelEvent.Finished -> {

                    if (it.won) {
                        showWinDialog()
                    } else {
                        showGiveUpDialog()
                    }
                }

                is ViewModelEvent.InvalidWord -> {

                    showMessage(R.string.wordle_invalid_word)

                    // The number of entered words is the index of the row being typed: after two
                    // accepted guesses, row 2 (the third row) is flagged. It falls back to 0 when
                    // the list is null.
                    boardView?.showInvalidRow(
                        viewModel.enteredWordsLive.value?.size ?: 0
                    )
                }

                is ViewModelEvent.TooShort -> {

                    showMessage(R.string.wordle_not_enough_letters)

                    boardView?.showInvalidRow(
                        viewModel.enteredWordsLive.value?.size ?: 0
                    )
                }

                is ViewModelEvent.WordSubmitted -> {

                    // Nothing is animated until the board exists.
                    val col = boardView ?: return@observe

                    val selectedCol = viewModel.currentInputLive.value?.size ?: 0

                    val row = viewModel.enteredWordsLive.value?.size ?: 0

                    // The row is the count of already entered words and the column is the length
                    // of the current input; both are read at the moment the event is handled.
                    col.animateRowResult(it.word, row, selectedCol, BoardView.LetterState.Default, true)
                }

                is ViewModelEvent.RowHint -> {
                    // Converts the event's raw state into a board letter state with letterStateOf
                    // before painting that single cell.
                    boardView?.updateCell(
                        it.row,
                        it.column,
                        it.letters,
                        BoardView.LetterState::class.letterStateOf(it.state),
                        true
                    )
                }

                is ViewModelEvent.LetterRevealed -> {
                    keyboard?.updateKeyState(KeyboardView.KeyState::class.keyStateOf(it.state), it.letter)
                }

                is ViewModelEvent.Restart -> {

                    Log.v("orlin", "orlin: buildGameScene - GameEffect.Restart")

                    // Rebuilds the whole board with the row and column counts carried by the
                    // event.
                    buildGameScene(it.rows, it.columns)
                }

                else -> {}
            }
        }

        // Maps keyboard UI states to actions. Idle shows the error dialog and locks keys, Span
        // asks for a new game and builds the scene, Position builds the scene, Loading locks keys
        // and Failed unlocks them.
        viewModel.uiStateLive.observe(viewLifecycleOwner) {

            when (it) {

                is KeyboardEvent.Idle -> {

                    showErrorDialog()
                    disableKeyboard()
                }

                is KeyboardEvent.Span -> {

                    // it.open decides whether the new-game dialog offers its cancel button; when
                    // false, the player has to continue into the difficulty dialog.
                    showNewGameDialog(it.open)
                    disableKeyboard()
                    buildGameScene(it.start, it.end)
                }

                is KeyboardEvent.Position -> {

                    // the help dialog is shown automatically only once
                    if (!Settings.getFilterPreference(requireContext(),
                            "is_showed_information_message_first_time",
                            false)) {

                        showHelpDialog()

                        // The flag is written as soon as the dialog is shown, not when it is
                        // dismissed, so later Position states skip the help dialog even if it was
                        // closed at once.
                        Settings.putFilterPreference(requireContext(), "is_showed_information_message_first_time", true)
                    }

                    buildGameScene(it.row, it.column)
                }

                is KeyboardEvent.Loading -> {
                    disableKeyboard()
                }

                is KeyboardEvent.Failed -> {
                    enableKeyboard()
                }
            }
        }

        // Redraws the letters typed so far in the active row, whose index equals the number of
        // entered words.
        viewModel.currentInputLive.observe(viewLifecycleOwner) {

            val col = boardView ?: return@observe

            val row = viewModel.enteredWordsLive.value?.size ?: 0

            col.setGuesses(it, row, BoardView.LetterState.Default)
        }

        // Repaints every entered row from index 0 on each change, converting each stored state
        // into a board letter state. The work grows with the number of guesses.
        viewModel.enteredWordsLive.observe(viewLifecycleOwner) {

            val col = boardView ?: return@observe

            for ((index, item) in it.withIndex()) {

                val letters = item.first

                val hint = ArrayList<BoardView.LetterState>().apply {

                    for (state in item.second) {

                        add(BoardView.LetterState::class.letterStateOf(state))
                    }
                }

                col.updateRow(letters, index, hint)
            }
        }

        // Each pair holds a letter and its state; the keyboard key for that letter is recoloured
        // to match.
        viewModel.letterStates.observe(viewLifecycleOwner) {

            val key = keyboard ?: return@observe

            for (item in it) {

                key.updateKeyState(
                    KeyboardView.KeyState::class.keyStateOf(item.second),
                    item.first
                )
            }
        }

        viewModel.initialize()
    }

    /**
     * The early return avoids replacing a cached ad. A load that fails leaves the field null, so
     * the next call tries again.
     */
    private fun loadRewardedAd() {

        if (rewardedAd != null) {
            return
        }

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            requireContext(),
            getString(R.string.rewarded_ad_unit_id),
            adRequest,
            object : RewardedAdLoadCallback() {

                override fun onAdLoaded(result: RewardedAd) {

                    Log2.d("Ad was loaded.")

                    rewardedAd = result

                    // Callbacks are attached as soon as the ad arrives so that its dismissal or
                    // show failure clears rewardedAd.
                    setupAdCallbacks()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {

                    Log2.d("add error: " + error.message)

                    rewardedAd = null
                }
            })
    }

    /**
     * On the first call the player is asked to confirm. The preference is set before that dialog
     * opens, so later calls go straight to the ad even if this first one was cancelled.
     * onCompleted(true) fires only when a reward is earned, and onCompleted(false) fires only from
     * Cancel. When no ad is ready, neither fires: a toast is shown and a new load starts.
     */
    internal fun showRewardedHint(onCompleted: (Boolean) -> Unit) {

        val isShowed = Settings.getFilterPreference(requireContext(),
            "wordle_rewarded_ad_hint_showed",
            false)

        val callback = {

            if (rewardedAd != null) {

                rewardedAd?.show(requireActivity()) { rewardItem: RewardItem ->

                    onCompleted.invoke(true)

                    Log2.d("reward: User earned the reward. rewardAmount")

                    // Earning the reward clears the board, and the next ad is requested straight
                    // away.
                    viewModel.clearBoard()

                    loadRewardedAd()
                }

            } else {

                Log2.d("reward: The rewarded ad wasn't ready yet.")

                Toast.makeText(requireContext(),
                    R.string.wordle_ad_not_ready,
                    Toast.LENGTH_SHORT).show()

                loadRewardedAd()
            }
        }

        if (!isShowed) {

            Settings.putFilterPreference(requireContext(), "wordle_rewarded_ad_hint_showed", true)

            AlertDialog.Builder(requireContext())
                .setMessage(R.string.wordle_rewarded_hint_message)
                .setPositiveButton(R.string.wordle_watch_ad) { dialog, which ->
                    callback.invoke()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    onCompleted.invoke(false)
                }
                .create()
                .show()

        } else {
            callback.invoke()
        }
    }

    /**
     * The three listener methods forward key presses unchanged; validation and board updates come
     * back through the view model's LiveData.
     */
    override fun onLetter(key: String) {
        viewModel.addLetter(key)
    }

    override fun onEnter() {
        viewModel.submit()
    }

    override fun onBackspace() {
        viewModel.removeLetter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * With a saved state the method returns early. retainInstance, the options menu and the ad
     * preload are set up only on a fresh creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when {
            savedInstanceState != null -> {
                return
            }
            else -> {
                retainInstance = true
                setHasOptionsMenu(true)
                loadRewardedAd()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.menu_wordle, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Nothing is shared when the view model has no share text.
     */
    internal fun shareGame() {

        viewModel.getShareText()?.let {

            Helper.shareText(it, requireActivity())
        }
    }

    /**
     * Falls back to the default "no words for this configuration" message when request is null.
     * Cancelling leads straight on to the difficulty dialog so the player can pick other settings.
     */
    internal fun showErrorDialog(request: String? = null) {

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_error_title)
            .setMessage(request ?: getString(R.string.not_found_words_for_this_configuration))
            .setContainerId(containerId())
            .setFragmentManager(childFragmentManager)
            .setCancelButton {

                it.dismiss()

                showDifficultyDialog()
            }
            .show(containerId())
    }

    /**
     * The layout's text is filled in by SetHelpTextAction once the dialog view has been created.
     */
    private fun showHelpDialog() {

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_how_to_play)
            .setContainerId(containerId())
            .setLayout(R.layout.help_dialog)
            .setFragmentManager(childFragmentManager)
            .setCancelButton { it.dismiss() }
            .setEventHandler { builder, _ ->

                builder.onViewCreated = SetHelpTextAction(this)
            }
            .show(containerId())
    }

    /**
     * Passes the attempt score for the given row, converted with toInt(), to the host's
     * onItemSelected. Nothing happens when the score is null or there is no host.
     */
    internal fun applyHint(rowCount: Int, selectedCol: Int, letter: String?) {

        viewModel.getAttemptScore(rowCount)?.let {

            host?.onItemSelected(it.toInt())
        }
    }

    /**
     * Starts loading an ad when the dialog opens so the hint button is more likely to find one
     * ready. The dialog closes only when the reward is earned.
     */
    private fun showGiveUpDialog() {

        loadRewardedAd()

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setContainerId(containerId())
            .setLayout(R.layout.give_up_dialog)
            .setFragmentManager(childFragmentManager)

            .setCancelButton { it.dismiss() }

            .setEventHandler { builder, dialog ->
                builder.onViewCreated = {

                    it.findViewById<View?>(R.id.hint_button)?.setOnClickListener {
                        showRewardedHint { earned ->
                            if (earned) {
                                dialog.dismiss()
                            }
                        }
                    }
                }
            }

            .show(containerId())
    }

    /**
     * The chosen level and locale stay null until a menu item is picked, so startNewGame gets null
     * for any menu the player did not touch. These locals live for one dialog instance and are
     * captured by both menus and the Start button. The OK button only dismisses; only Start begins
     * a game.
     */
    private fun showDifficultyDialog() {

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.game_settings)
            .setContainerId(containerId())
            .setLayout(R.layout.difficulty_dialog)
            .setFragmentManager(childFragmentManager)
            .setOkButton(getString(R.string.start)) { it.dismiss() }
            .setEventHandler { builder, dialog ->

                var difficultyText: TextView? = null
                var languageText: TextView? = null
                var selectedLocale: Int? = null
                var selectedDifficultyLevel: Int? = null

                val showDifficultyMenu = { anchor: View ->

                    val popup = PopupMenu(requireContext(), anchor, Gravity.BOTTOM)

                    popup.inflate(R.menu.wordle_difficulty_levels)

                    popup.setOnMenuItemClickListener { item ->

                        selectedDifficultyLevel = when (item.itemId) {
                            // Unknown item ids fall back to level 5, and the language menu below
                            // falls back to locale 0.
                            R.id.difficulty_level_4 -> 4
                            R.id.difficulty_level_5 -> 5
                            R.id.difficulty_level_6 -> 6
                            R.id.difficulty_level_7 -> 7
                            else -> 5
                        }

                        difficultyText?.text = item.title

                        true
                    }

                    popup.show()
                }

                // The first two menu items are retitled with the configured language names before
                // the menu is shown, so their labels follow the settings rather than the menu
                // resource.
                val showLanguageMenu = { anchor: View ->

                    val popup = PopupMenu(requireContext(), anchor, Gravity.BOTTOM)

                    popup.inflate(R.menu.wordle_languages)

                    popup.menu.getItem(0)?.title = Settings.getFirstLanguageTitle(requireContext())

                    popup.menu.getItem(1)?.title = Settings.getSecondLanguageTitle(requireContext())

                    popup.setOnMenuItemClickListener { item ->

                        selectedLocale = when (item.itemId) {
                            R.id.language_first -> 0
                            R.id.language_second -> 1
                            else -> 0
                        }

                        languageText?.text = item.title

                        true
                    }

                    popup.show()
                }

                // The button labels start from the current game's difficulty and language, and the
                // menus overwrite them as the player chooses.
                builder.onViewCreated = { view ->

                    difficultyText = view.findViewById(R.id.difficulty_button)

                    languageText = view.findViewById(R.id.language_button)

                    difficultyText?.text = getDifficultyText()

                    languageText?.text = getLanguageText()

                    difficultyText?.setOnClickListener { showDifficultyMenu(it) }

                    languageText?.setOnClickListener { showLanguageMenu(it) }

                    view.findViewById<View?>(R.id.start_button)?.setOnClickListener {

                        viewModel.startNewGame(selectedDifficultyLevel, selectedLocale)

                        dialog.dismiss()
                    }
                }
            }
            .show(containerId())
    }

    /**
     * Continue always moves on to the difficulty dialog. The cancel button is hidden unless
     * skippable is true.
     */
    private fun showNewGameDialog(skippable: Boolean) {

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_new_game)
            .setContainerId(containerId())
            .setLayout(R.layout.new_game_dialog)
            .setFragmentManager(childFragmentManager)
            .setCancelButton { it.dismiss() }
            .setEventHandler { builder, dialog ->
                builder.onViewCreated = {

                    it.findViewById<View?>(R.id.btn_continue)?.setOnClickListener {
                        dialog.dismiss()

                        showDifficultyDialog()
                    }

                    it.findViewById<View?>(R.id.btn_cancel)?.setOnClickListener { dialog.dismiss() }

                    it.findViewById<View?>(R.id.btn_cancel)?.visibility =
                        if (skippable) View.VISIBLE else View.GONE
                }
            }
            .show(containerId())
    }

    /**
     * Next only closes the dialog, while Share leaves it open so it can be used more than once.
     */
    private fun showWinDialog() {

        FlexibleAlertDialog.Builder(requireContext())
            .setCancelable(true)
            .setContainerId(containerId())
            .setLayout(R.layout.win_dialog)
            .setFragmentManager(childFragmentManager)
            .setCancelButton { it.dismiss() }
            .setEventHandler { builder, dialog ->
                builder.onViewCreated = {

                    it.findViewById<View?>(R.id.next_button)?.setOnClickListener {
                        dialog.dismiss()
                    }

                    it.findViewById<View?>(R.id.share_button)?.setOnClickListener {
                        shareGame()
                    }
                }
            }
            .show(containerId())
    }

    /**
     * Returns View.NO_ID while there is no binding.
     */
    private fun containerId(): Int {

        return binding?.container?.id ?: View.NO_ID
    }

    /**
     * Only dismissal and failure to show clear the ad; a successful show keeps it until it is
     * dismissed.
     */
    private fun setupAdCallbacks() {

        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {

                Log2.d("rewarded: Ad was dismissed.")

                rewardedAd = null
            }

            override fun onAdFailedToShowFullScreenContent(p0: AdError) {

                Log2.d("rewarded: Ad failed to show. " + p0.message)

                rewardedAd = null
            }

            override fun onAdShowedFullScreenContent() {

                Log2.d("rewarded: Ad was shown.")
            }
        }
    }

    private fun disableKeyboard() {
        keyboard?.enabled = false
    }

    private fun enableKeyboard() {
        keyboard?.enabled = true
    }

    /**
     * Builds titles such as "difficulty / language", or only the difficulty label when the
     * language text is empty.
     */
    internal fun updateTitle() {

        binding?.header?.title?.text =
            if (getLanguageText().isNotEmpty()) {
                getDifficultyText() + " / " + getLanguageText()
            } else {
                getDifficultyText()
            }
    }

    private fun updateTimerText(ms: Long) {

        binding?.header?.timer?.text = formatTime(ms)
    }

    /**
     * A remaining time of zero or less shows 00:00:00 and does not start the countdown.
     */
    private fun startCountdown() {

        val time = viewModel.getCurrentTime()

        if (time <= 0) {

            updateTimerText(0)

        } else {

            countDownViewModel.start(time)
        }
    }

    private fun pauseCountdown() {
        countDownViewModel.pause()
    }

    /**
     * Pausing first means the fresh time from the view model replaces whatever countdown was
     * running.
     */
    private fun resetCountdown() {
        pauseCountdown()
        startCountdown()
    }

    /**
     * Shows a short toast centred on the screen rather than at the default position.
     */
    fun showMessage(resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    /**
     * The binding is inflated before setupViewModels so the observers and dialogs can find the
     * header and container. The header's language button opens the skippable new-game dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = FragmentWordleBinding.inflate(inflater, parent, false)

        binding?.header?.apply {

            help.setOnClickListener {
                showHelpDialog()
            }

            difficulty.setOnClickListener {
                showDifficultyDialog()
            }

            language.setOnClickListener {
                showNewGameDialog(true)
            }
        }

        Log2.d("BuildConfig.DEBUG1: false")

        setupViewModels()

        return binding?.root
    }

    /**
     * Pauses the timer and saves the game whenever the page leaves the foreground; onResume starts
     * the countdown again from the view model's time.
     */
    override fun onPause() {
        super.onPause()

        pauseCountdown()

        viewModel.saveGame()
    }

    override fun onResume() {
        super.onResume()

        startCountdown()
    }

    /**
     * Runs in lifecycleScope, so the build is cancelled when the fragment is destroyed. Both
     * arguments are passed unchanged to BuildGameSceneCoroutine, which runs on the main
     * dispatcher.
     */
    private fun buildGameScene(letterCount: Int, locale: Int) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {

                BuildGameSceneCoroutine(this@PageWordle, letterCount, locale).invoke(this)
            }
        }
    }
}
