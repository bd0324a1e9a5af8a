package com.qualarex.baby.core.analyze.follows;

/**
 * The same paging as NewFollowesManager over who follows the user.
 */
public class NewFollowedByManager extends NewFollowesManager {

    @Override
    protected String getList() {
        return "followers";
    }
}
