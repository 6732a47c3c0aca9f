package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the selection of several parts (gallery, image browsers) in step: a
 * selection change in one participant is passed on to all the others.
 */
public class ThumbnailPartSelectionSync {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private List<IThumbnailPartSelectionSyncParticipant> participants = new ArrayList<IThumbnailPartSelectionSyncParticipant>();

	public void registerParticipant(IThumbnailPartSelectionSyncParticipant participant) {
		if (!participants.contains(participant)) {
			participants.add(participant);
		}
	}

	public void unregisterParticipant(IThumbnailPartSelectionSyncParticipant participant) {
		participants.remove(participant);
	}

	/**
	 * Passes the selection of the given participant on to all other
	 * participants.
	 * 
	 * @param source
	 *            the participant whose selection changed
	 */
	public void syncSelectionFrom(IThumbnailPartSelectionSyncParticipant source) {
		IThumbnailPartSelection selection = source.getSelection();
		logger.trace("Syncing selection {} from {}.", selection, source);
		for (IThumbnailPartSelectionSyncParticipant participant : new ArrayList<IThumbnailPartSelectionSyncParticipant>(participants)) {
			if (participant != source) {
				participant.syncSelectionTo(selection);
			}
		}
	}
}
