/*
 * Works out the My Folder toolbar and menu state from a few numbers the screen pushes in. Callers
 * set mode, kind, the phase with its start folder, and the counts through the setters before
 * asking, because both resolvers only read these fields. clearItems zeroes only the counts. The
 * counts drive the result only in phase 0.
 */
package app.filelist;

import menu.ItemMenuDialog;

/**
 * Button and menu state of My Folder. MyfolderActivity feeds it the list shown (mode 0 root,
 * 1 a My Folder list, 2 the jjim list, 3 the trash list), the folder depth (0 at the root, 2 for
 * the lists opened from the root), the phase (0 normal, 1 choosing where to move, 2 choosing where
 * to restore, with the folder the move or restore started from) and the selection counts.
 * resolveCode gives the code of the buttons to enable, resolveAltCode the entries of the more
 * menu as ItemMenuDialog.MENU_* bits.
 */
public class CodeResolver {

	int mode = 0;
	int kind = 0;
	int phase = 0;
	/**
	 * The folder a move or restore started from; resolveAltCode compares it with the current
	 * folder.
	 */
	String value = "0";
	int total = 0, folders = 0, files = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setPhaseAndValue(int phase, String value) {
		this.phase = phase;
		this.value = value;
	}

	public void setCounts(int total, int folders, int files) {
		this.total = total;
		this.folders = folders;
		this.files = files;
	}

	public void clearItems() {
		total = 0;
		folders = 0;
		files = 0;
	}

	/**
	 * The lists opened from the root (depth 2) have no up button, since top does the same. Codes:
	 * 1 select, 2 select/up, 3 unselect/more, 4 select/unselect/more, 5 and 25 select/unselect/
	 * download/more, 6 up, 13-16 as 3-5 plus up (16: all selected, with files), 23 unselect/
	 * download/more, 30-32 the trash list with restore and delete; while moving 10, 11, 24 more and
	 * 22 up/more, while restoring 34, 44 more and 33 up/more; any other code enables only top.
	 */
	public int resolveCode(String folderId) {
		// kind 0 to 2 counts as the top. For example, mode 1 with 5 entries and 2 folders selected
		// gives selected 2, no files and not all selected, so kind 2 yields 4 and kind 3 yields
		// 14.
		boolean top = kind <= 2;
		if (phase == 1) {
			if (mode == 0) return 10;
			if (mode != 1) return 24;
			return top ? 11 : 22;
		}
		if (phase == 2) {
			if (mode != 1) return 44;
			return top ? 34 : 33;
		}
		// The selection is the folder count plus the file count; total is the number of entries
		// shown.
		int selected = folders + files;
		switch (mode) {
			case 1:
				if (total == 0) return top ? 0 : 6;
				if (selected == 0) return top ? 1 : 2;
				if (files == 0) {
					if (selected == total) return top ? 3 : 13;
					return top ? 4 : 14;
				}
				// With files in the selection and everything selected, the top gives 23, the same
				// code as the jjim list with everything selected.
				if (selected == total) return top ? 23 : 16;
				return top ? 5 : 15;
			case 2:
				if (total == 0) return 0;
				if (selected == 0) return 1;
				return selected == total ? 23 : 25;
			case 3:
				if (total == 0) return 0;
				if (selected == 0) return 30;
				return selected == total ? 31 : 32;
			default:
				return 0;
		}
	}

	/**
	 * While moving or restoring the menu pastes into a My Folder list (a move not into the folder it
	 * started from) or cancels. Otherwise: a My Folder list offers a new folder, and with a selection
	 * delete and move (rename for one item); the jjim list takes the selection out of jjim; the trash
	 * list empties the trash, and restores a selection.
	 */
	public int resolveAltCode(String folderId) {
		if (phase != 0) {
			// A move needs folderId to be non-null, while a restore short-circuits before equals.
			// A move that started in folder "5" and is still in "5" gets only cancel.
			if (mode == 1 && (phase == 2 || !folderId.equals(value))) {
				return ItemMenuDialog.MENU_PASTE | ItemMenuDialog.MENU_CANCEL;
			}
			return ItemMenuDialog.MENU_CANCEL;
		}
		int selected = folders + files;
		switch (mode) {
			case 1:
				if (selected == 0) return ItemMenuDialog.MENU_NEW_FOLDER;
				// One selected item adds rename; two or more leave rename out but keep delete and
				// move.
				return ItemMenuDialog.MENU_NEW_FOLDER | (selected == 1 ? ItemMenuDialog.MENU_RENAME : 0)
						| ItemMenuDialog.MENU_DELETE | ItemMenuDialog.MENU_MOVE;
			case 2:
				return selected == 0 ? 0 : ItemMenuDialog.MENU_DELETE;
			case 3:
				if (selected == 0) return ItemMenuDialog.MENU_EMPTY_TRASH;
				return ItemMenuDialog.MENU_RESTORE | ItemMenuDialog.MENU_EMPTY_TRASH;
			default:
				return 0;
		}
	}
}
