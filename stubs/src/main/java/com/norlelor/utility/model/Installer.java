package com.norlelor.utility.model;

/**
 * Stand-in for the installer of the maker's domain library (not served by any registry). The
 * project uses it as a type only.
 */
public class Installer {
}
