package com.nornero.zuti.ui;

/**
 * Subclassed from the BaseFragmentActivity; base activity for the
 * single-pane UI.
 */
public class SinglePaneBaseActivity extends BaseFragmentActivity {
}
