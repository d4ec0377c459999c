/*
 * Refreshes the list, then the menu, of the owner held by its PlayerController.
 */
package com.stream.murotal.alquran;

final class ReloadRunnable implements Runnable {
    final PlayerController holder;

    ReloadRunnable(PlayerController holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.owner.refreshList();
        holder.owner.refreshMenu();
    }

}
