package com.elbedor.fi.manager

/**
 * Shared constant so every check compares against this exact id string.
 */
const val FAKE_COMMENT_ID_WHICH_WILL_NEVER_SHOW_MENU = "comment_id_for_photo_caption"
