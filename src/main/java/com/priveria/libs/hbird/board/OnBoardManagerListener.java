/*
 * Callback through which BoardManager delivers each board request's type, success flag and
 * payload.
 */
package com.priveria.libs.hbird.board;

public interface OnBoardManagerListener {
    void onBoardManagerListener(BoardManager.BoardManagerType type, boolean isSuccess, Object result);
}
