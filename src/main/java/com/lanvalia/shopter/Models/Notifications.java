package com.lanvalia.shopter.Models;

/**
 * A notification kept by MainActivity in its (so far unfilled) notifications list.
 */
public class Notifications {
}
