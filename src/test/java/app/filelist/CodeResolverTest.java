/*
 * Checks CodeResolver's two outputs over a spread of list states: resolveCode, the code
 * MyfolderActivity uses to pick its enabled buttons, and resolveAltCode, a bit set of
 * ItemMenuDialog's MENU_ constants for the more menu. Each case builds a fresh resolver through
 * state, which sets mode, depth, phase with the value "7" and the three counts before either
 * resolve call is made. The resolve argument matters for paste: during a move it is compared with
 * that "7".
 */
package app.filelist;

import static menu.ItemMenuDialog.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * My Folder's button codes (MyfolderActivity.updateButtons enables its buttons by them) and the entries of its
 * more menu. Mode 1 My Folder, 2 jjim, 3 trash; depth is the folder stack's size (2 = a list opened from the root).
 */
public class CodeResolverTest {

	/**
	 * Phase is always paired with "7", so the arguments "8", "J" and "T" below differ from it and
	 * "7" matches it.
	 */
	private static CodeResolver state(int mode, int depth, int phase, int total, int folders, int files) {
		CodeResolver r = new CodeResolver();
		r.setMode(mode);
		r.setKind(depth);
		r.setPhaseAndValue(phase, "7");
		r.setCounts(total, folders, files);
		return r;
	}

	/**
	 * A row holds the six inputs in state's parameter order and the expected code in row[6]; the
	 * row's own text is the failure message, so a failing case names its state, e.g. [1, 3, 0, 5,
	 * 2, 0, 14].
	 */
	private static void assertCodes(int[][] rows) {
		for (int[] row : rows) {
			assertEquals(Arrays.toString(row), row[6],
					state(row[0], row[1], row[2], row[3], row[4], row[5]).resolveCode("8"));
		}
	}

	@Test
	public void buttonCodesFollowListSelectionAndDepth() {
		// mode, depth, phase, total, selected folders, selected files -> code
		assertCodes(new int[][] {
				{1, 2, 0, 0, 0, 0, 0}, {1, 3, 0, 0, 0, 0, 6}, // empty: only top, up below the root's lists
				{1, 2, 0, 5, 0, 0, 1}, {1, 3, 0, 5, 0, 0, 2}, // nothing selected: select
				{1, 2, 0, 2, 2, 0, 3}, {1, 3, 0, 5, 2, 0, 14}, // folders only: no download, select while some left
				{1, 2, 0, 5, 2, 3, 23}, {1, 3, 0, 5, 1, 1, 15}, // files among them: download
				{2, 2, 0, 0, 0, 0, 0}, {2, 2, 0, 4, 0, 0, 1}, {2, 2, 0, 4, 0, 4, 23}, {2, 2, 0, 4, 0, 1, 25},
				{3, 2, 0, 0, 0, 0, 0}, {3, 2, 0, 4, 0, 0, 30}, {3, 2, 0, 4, 0, 4, 31}, {3, 2, 0, 4, 1, 1, 32}});
	}

	@Test
	public void movingOrRestoringOffersOnlyMoreAndUp() {
		// Every row keeps total 5 and one selected file, so the codes vary with mode, depth and
		// phase alone, e.g. mode 1 at depth 2 gives 11 in phase 1 and 34 in phase 2.
		assertCodes(new int[][] {
				{0, 1, 1, 5, 0, 1, 10}, {1, 2, 1, 5, 0, 1, 11}, {1, 3, 1, 5, 0, 1, 22}, {3, 2, 1, 5, 0, 1, 24},
				{1, 2, 2, 5, 0, 1, 34}, {1, 3, 2, 5, 0, 1, 33}, {3, 2, 2, 5, 0, 1, 44}});
	}

	@Test
	public void moreMenuEntries() {
		// Nothing selected below the root: only the new-folder entry.
		assertEquals(MENU_NEW_FOLDER, state(1, 3, 0, 5, 0, 0).resolveAltCode("8"));
		assertEquals(MENU_NEW_FOLDER | MENU_RENAME | MENU_DELETE | MENU_MOVE, state(1, 3, 0, 5, 0, 1).resolveAltCode("8"));
		// One file offers rename; adding a folder to the selection drops rename and keeps delete
		// and move.
		assertEquals(MENU_NEW_FOLDER | MENU_DELETE | MENU_MOVE, state(1, 3, 0, 5, 1, 1).resolveAltCode("8"));
		// In mode 2 nothing selected means an empty menu, and selected files offer only delete.
		assertEquals(0, state(2, 2, 0, 4, 0, 0).resolveAltCode("J"));
		assertEquals(MENU_DELETE, state(2, 2, 0, 4, 0, 2).resolveAltCode("J"));
		assertEquals(MENU_EMPTY_TRASH, state(3, 2, 0, 4, 0, 0).resolveAltCode("T"));
		assertEquals(MENU_RESTORE | MENU_EMPTY_TRASH, state(3, 2, 0, 4, 0, 1).resolveAltCode("T"));
		// moving started in folder "7": paste anywhere but there; restoring pastes into any My Folder list
		assertEquals(MENU_PASTE | MENU_CANCEL, state(1, 3, 1, 5, 0, 1).resolveAltCode("8"));
		// The same moving state, but the list is folder "7" where the move began: paste is left
		// out.
		assertEquals(MENU_CANCEL, state(1, 3, 1, 5, 0, 1).resolveAltCode("7"));
		assertEquals(MENU_CANCEL, state(2, 2, 1, 5, 0, 1).resolveAltCode("J"));
		// Phase 2 pastes even into folder "7".
		assertEquals(MENU_PASTE | MENU_CANCEL, state(1, 3, 2, 5, 0, 1).resolveAltCode("7"));
	}
}
