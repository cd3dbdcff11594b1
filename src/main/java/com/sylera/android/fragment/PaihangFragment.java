/*
 * Declares a fragment that adds nothing of its own, so all of its behaviour comes from
 * BaseFragment.
 */
package com.sylera.android.fragment;

public class PaihangFragment extends BaseFragment {
}
