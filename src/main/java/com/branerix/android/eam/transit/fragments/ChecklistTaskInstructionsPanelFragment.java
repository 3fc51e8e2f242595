package com.branerix.android.eam.transit.fragments;

/**
 * Class to call checklist task instruction panel
 */
public class ChecklistTaskInstructionsPanelFragment extends TaskInstructionsPanelFragment {
	public ChecklistTaskInstructionsPanelFragment() {
		// The checklist variant hides add-comment and shows a close button.
		mHideAddCommentButton = true;
		mShowCloseButton = true;
	}
}
