package com.sylera.android.fragment;

/**
 * The 在线答疑 tab of YinpinDetailsActivity. Adds nothing beyond what BaseFragment provides.
 */
public class DayiFragment extends BaseFragment {
}
