// Stand-in for Firebase Realtime Database's DatabaseError: never raised by the stand-in database.
package com.google.firebase.database;

public class DatabaseError {
}
