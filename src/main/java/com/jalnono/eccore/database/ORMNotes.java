/*
 * Keeps the user's notes with a sync state and lists the ones waiting to be sent, grouped by
 * state. insertNote writes a note with whatever state the caller gives. isAnyNoteToSincro checks
 * for any note in state "1" or "2", and the two getters return the notes of one state each.
 * Everything goes through the static handler that getInstance replaces.
 */
package com.jalnono.eccore.database;

import android.content.Context;

import com.jalnono.eccore.model.Note;

import java.util.ArrayList;

/**
 * The user's notes, one per resource, with their sync state ("1" new, to POST;
 * "2" edited, to PUT; "0" sent).
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMNotes {

    private static final ORMNotes ourInstance = new ORMNotes();
    private static DatabaseHandler mDatabase;

    public static ORMNotes getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMNotes() {
    }

    public boolean isAnyNoteToSincro() {
        // LIMIT 1 stops at the first pending note; an empty result means there is nothing to sync.
        return !mDatabase.query("SELECT id FROM notes WHERE state IN (?, ?) LIMIT 1", "1", "2").isEmpty();
    }

    public ArrayList<Note> getNotesPostToSincro() {
        return getNotes("1");
    }

    public ArrayList<Note> getNotesUpdateToSincro() {
        return getNotes("2");
    }

    /**
     * Stores the note of its resource (resource_type, resource_id) with the given state,
     * replacing the one stored before. The note's id is kept (null for a note never sent).
     */
    public void insertNote(Note note, String state) {
        mDatabase.replace("notes", DatabaseHandler.values("id", note.getId(), "note", note.getNote(),
                "resource_type", note.getResource_type(), "resource_id", note.getResource_id(), "state", state));
    }

    private ArrayList<Note> getNotes(String state) {
        ArrayList<Note> notes = new ArrayList<>();
        for (String[] row : mDatabase.query(
                "SELECT id, note, resource_type, resource_id FROM notes WHERE state = ?", state)) {
            // Columns map by position: id, note, resource_type, resource_id, in the same order as
            // the Note constructor.
            notes.add(new Note(row[0], row[1], row[2], row[3]));
        }
        return notes;
    }
}
