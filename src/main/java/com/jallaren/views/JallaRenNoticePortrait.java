package com.jallaren.views;

/**
 * The same notice page; the manifest locks this one to portrait.
 */
public class JallaRenNoticePortrait extends JallaRenNoticeLandscape {
}
