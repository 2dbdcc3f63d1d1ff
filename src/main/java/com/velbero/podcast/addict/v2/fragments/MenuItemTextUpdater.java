/*
 * Writes a precomputed label into one drawer row's counter. MenuItemUpdater builds it on a worker
 * thread and hands it to Activity.runOnUiThread.
 */
package com.velbero.podcast.addict.v2.fragments;

    class MenuItemTextUpdater implements Runnable {
        
		final  MenuItemUpdater updater;
        private final String text;


        MenuItemTextUpdater(MenuItemUpdater updater, final String text) {
			this.updater = updater;
            this.text = text;
        }
        
    	@Override
    	public void run() {
			// This touches a TextView, so it must run on the UI thread, which the runOnUiThread
			// post guarantees.
			this.updater.row.getCounter().setText(text);
    	}
    }
