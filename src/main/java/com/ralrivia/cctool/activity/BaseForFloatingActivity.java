package com.ralrivia.cctool.activity;

/**
 * A BaseActivity shown as a floating window (its theme is set in the manifest).
 */
public class BaseForFloatingActivity extends BaseActivity {
}
