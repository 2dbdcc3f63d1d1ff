package com.velbero.podcast.addict.v2.adapter;

/**
 * Registration ArrayAdapter Item holder
 */
public class RegistrationHolder extends ItemHolder2 {
}
