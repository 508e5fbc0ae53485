/*
 * Callback through which MembersListAdapter hands over the Member it has just deleted.
 */
package com.belsarix.adapters;

import com.belsarix.dto.Member;

public interface OnMemberDeleteAdapter {
    public void onMemberDelete(Member member);
}
