package com.velledex.guesswhat;

/** Values the game's screens share. The costs are the ones activity_options shows. */
public interface AppConstants {
    int REVEAL_COST = 20;
    int DELETE_COST = 30;
    int SKIP_COST = 50;
    /** Coins for completing a level the first time. */
    int LEVEL_REWARD = 10;
    /** Wrong letters taken away by one delete. */
    int DELETE_COUNT = 3;
    /** Letter buttons under the answer slots: the answer's letters and wrong ones. */
    int LETTER_COUNT = 12;

    int REQUEST_OPTIONS = 1;
    int REQUEST_ACHIEVEMENT = 2;
}
