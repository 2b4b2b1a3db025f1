/*
 * Fixed dataType strings for doJuHeChannelSubmitGameData; a role entering a server is sent as
 * "enterServer".
 */
package com.gartavia.utils;

public class JuHeConstants {
    // Game data types for doJuHeChannelSubmitGameData.
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
    public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";
}
