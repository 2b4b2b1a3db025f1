/*
 * Declares an empty controller class with no fields or methods.
 */
package com.jallaren.controller;

public class JallaRenInitController {
}
