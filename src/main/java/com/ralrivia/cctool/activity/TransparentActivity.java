package com.ralrivia.cctool.activity;

/**
 * A BaseActivity with a transparent window (its theme is set in the manifest).
 */
public class TransparentActivity extends BaseActivity {
}
