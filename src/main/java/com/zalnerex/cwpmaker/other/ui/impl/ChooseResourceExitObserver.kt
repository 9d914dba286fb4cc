/*
 * Handles the exit dialog's two buttons: both dismiss the ChooseResourceDialogFragment, and only
 * the yes button then opens the activity's resource center.
 */
package com.zalnerex.cwpmaker.other.ui.impl

import com.zalnerex.cwpmaker.widget.ChooseResourceDialogFragment

class ChooseResourceExitObserver internal constructor(private val chooseResourceDialogFragment: ChooseResourceDialogFragment,
                                                      private val activity: MakerActivity) : ChooseResourceDialogFragment.ExitClickObserver {

    override fun onBtnYesClick() {
        chooseResourceDialogFragment.dismiss()
        // Called after dismiss, so navigation starts while the dialog is already closing.
        activity.forwardResourceCenter()
    }

    override fun onBtnNoClick() {
        chooseResourceDialogFragment.dismiss()
    }
}
