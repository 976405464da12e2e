/*
 * Profile screen that uses BaseMemberProfileFragment unchanged, with no overrides.
 */
package com.belrazo.binder.ui.profile;

public class MemberProfileFragment extends BaseMemberProfileFragment {

}
