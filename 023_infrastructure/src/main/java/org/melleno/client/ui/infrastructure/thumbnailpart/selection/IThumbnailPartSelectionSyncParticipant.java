package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

/**
 * A part whose thumbnail selection is kept in step with other parts through a
 * {@link ThumbnailPartSelectionSync}.
 */
public interface IThumbnailPartSelectionSyncParticipant {

	/**
	 * Tells the participant the sync it reports its own selection changes to.
	 */
	void registerSelectionSync(ThumbnailPartSelectionSync sync);

	/**
	 * @return the participant's current selection.
	 */
	IThumbnailPartSelection getSelection();

	/**
	 * Takes over a selection made in another participant.
	 */
	void syncSelectionTo(IThumbnailPartSelection selection);
}
