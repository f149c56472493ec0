/*
 * Keeps the user's local favorites for attendees, ponents, sessions, exhibitors and sponsors in a
 * DatabaseHandler, and sends them to the server as LikeService requests on the VolleyConnector
 * queue. Each kind has an insert-or-update path that stores a state string, a delete path, a
 * lookup, and lists that sincro reads to batch pending adds and deletes; notes are sent alongside.
 * manageFavourites is the toggle entry point: it checks the login status, writes the local state
 * first, queues the like or unlike request and flips the detail button. Every instance method uses
 * the static database and context that getInstance(context) replaces on each call, so getInstance
 * must run first.
 */
package com.jalnono.eccore.manager;

import android.content.Context;

import com.jalnono.eccore.R;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikeExhibitors;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.eccore.services.NotesService;

import java.util.ArrayList;

/**
 * <p/>
 * FavoriteManager is a singleton that handle favorites
 * You can access over FavoriteManager.getInstance(context)
 * Retrieve session, exhibitors,ponents, attendees who are "favorites" and in which state is.
 * There, also the method used for sincronizing favorites with Webservice
 *
 */
public class FavoriteManager implements VolleyResponseListener,VolleyResponseListenerLike{

    //Private instance
    private static FavoriteManager ourInstance = new FavoriteManager();
    /**
     * Shared by every favorite method; it is reassigned on each getInstance call, so all callers
     * work against the handler built from the most recent context.
     */
    private static DatabaseHandler mDatabase;
    /**
     * Last context passed to getInstance. manageFavourites uses it, not a caller's context, for
     * the user status, string resources and queued requests.
     */
    public static Context mContext;


    /**
     * Return the instance of FavoriteManager and initialize by default the DatabaseHandler.
     *
     * @param context Current Context
     * @return the FavoriteManager instance
     */
    public static FavoriteManager getInstance(Context context) {
        // A new DatabaseHandler is built on every call while the same instance is returned, so
        // holding an old reference still reads through the latest handler.
        FavoriteManager.mDatabase = new DatabaseHandler(context);
        FavoriteManager.mContext = context;
        return ourInstance;
    }

    /**
     * Private so that ourInstance stays the only instance.
     */
    private FavoriteManager() {
    }

    //Attendees
    public void addAttendeeToFavorites(String attendee_id,String state) {

        // Insert-or-update: when no row exists, a new LikeAttendees is stored with the given
        // state; otherwise only the state of the existing row is overwritten. For example,
        // manageFavourites passes "1" when liking.
        if (!mDatabase.isAttendeeFavourite(attendee_id)) {
            LikeAttendees attendee = new LikeAttendees(attendee_id);
            mDatabase.insertAttendeeLike(attendee,state);
        }
        else{
            mDatabase.updateAttendeeLike(attendee_id,state);
        }
    }

    /**
     * Removes the local row outright instead of recording a state, and does nothing when the id is
     * not stored.
     */
    public void removeAttendeeFromFavorites(String attendee_id) {

        if (mDatabase.isAttendeeFavourite(attendee_id)) {
            mDatabase.deleteAttendeeLike(attendee_id);
        }
    }
    
    /**
     * Same insert-or-update as addAttendeeToFavorites, so the row is kept and only its state
     * changes; manageFavourites records an unlike this way with "2".
     */
    public void removeAttendeeFromFavorites(String attendee_id,String state) {
        if (!mDatabase.isAttendeeFavourite(attendee_id)) {

            LikeAttendees attendee = new LikeAttendees(attendee_id);
            mDatabase.insertAttendeeLike(attendee,state);
        }
        else
        {
            mDatabase.updateAttendeeLike(attendee_id,state);
        }
    }


    /**
     * Backs the toggle decision in manageFavourites: true sends it down the unlike branch.
     */
    public boolean isFavouriteAttendees(String attendee_id){
        return mDatabase.isAttendeeFavourite(attendee_id);
    }

    public ArrayList<String> getFavouriteAttendeesArray(){
       return mDatabase.getMyAttendeeString();
    }


    /**
     * Attendee rows that sincro sends in the add batch; the delete batch comes from the next
     * method.
     */
    public ArrayList<LikeAttendees> getFavouriteAttendeesPostAsArrayToSincro(){
        return mDatabase.getMyAttendeesPostStringToSincro();
    }

    public ArrayList<LikeAttendees> getFavouriteAttendeesDeleteAsArrayToSincro(){
        return mDatabase.getMyAttendeesDeleteStringToSincro();
    }
    //Ponents
    public void addPonentToFavorites(String ponent_id,String state) {

        // The add path checks existence with isPonentFavouriteForAddOfflineAndOnline, while the
        // remove and lookup methods use isPonentFavourite.
        if (!mDatabase.isPonentFavouriteForAddOfflineAndOnline(ponent_id)) {
            LikePonents ponent = new LikePonents(ponent_id);
            mDatabase.insertPonentLike(ponent ,state);
        }
        else
        {
            mDatabase.updatePonentLike(ponent_id,state);
        }
    }

    /**
     * Deletes the local row only when isPonentFavourite finds it.
     */
    public void removePonentFromFavorites(String ponent_id) {

        if (mDatabase.isPonentFavourite(ponent_id)) {
            mDatabase.deletePonentsLike(ponent_id);
        }
    }

    public boolean isFavouritePonents(String ponent_id){
        return mDatabase.isPonentFavourite(ponent_id);
    }

    /**
     * Insert-or-update keyed on isPonentFavourite; manageFavourites calls it with "2" so the
     * unlike stays recorded as a state on the row.
     */
    public void removePonentFromFavorites(String ponent_id,String state) {

        if (!mDatabase.isPonentFavourite(ponent_id)) {
            LikePonents ponent = new LikePonents(ponent_id);
            mDatabase.insertPonentLike(ponent,state);
        }
        else
        {
            mDatabase.updatePonentLike(ponent_id,state);
        }

    }


    public ArrayList<String> getFavouritePonentsAsArray(){
        return mDatabase.getMyPonentsString();
    }

    /**
     * Ponent add and delete lists for sincro, which sends each with the event code.
     */
    public ArrayList<LikePonents> getFavouritePonentsPostAsArrayToSincro(){
        return mDatabase.getMyPonentsPostStringToSincro();
    }

    public ArrayList<LikePonents> getFavouritePonentsDeleteAsArrayToSincro(){
        return mDatabase.getMyPonentsDeleteStringToSincro();
    }

    //Sessions
    public void addSessionToFavorites(String session_id,String state) {

        // Insert-or-update: a missing session gets a new LikeSession row with the state, an
        // existing one has its state replaced.
        if (!mDatabase.isSessionFavourite(session_id)) {
            LikeSession session = new LikeSession(session_id);
            mDatabase.insertSessionLike(session,state);
        }
        else
        {
            mDatabase.updateSessionLike(session_id,state);
        }
    }

    public void removeSessionFromFavorites(String session_id) {

        if (mDatabase.isSessionFavourite(session_id)) {
            mDatabase.deleteSessionLike(session_id);
        }
    }

    /**
     * Same insert-or-update as the add method; the row survives and carries the new state, for
     * example "2" from manageFavourites.
     */
    public void removeSessionFromFavorites(String session_id,String state) {

        if (!mDatabase.isSessionFavourite(session_id)) {
            LikeSession session = new LikeSession(session_id);
            mDatabase.insertSessionLike(session,state);
        }
        else
        {
            mDatabase.updateSessionLike(session_id,state);
        }
    }

    public boolean isFavouriteSession(String session_id){
        return mDatabase.isSessionFavourite(session_id);
    }

    public ArrayList<String> getFavouriteSessionAsArray(){
      return mDatabase.getMySessionsString();
    }

    /**
     * Sessions are synced as LikePostSession items, not as LikeSession, which is the type used
     * when a row is inserted.
     */
    public ArrayList<LikePostSession> getFavouriteSessionPostAsArrayToSincro(){
        return mDatabase.getMySessionsPostStringToSincro();
    }

    public ArrayList<LikePostSession> getFavouriteSessionDeleteAsArrayToSincro(){
        return mDatabase.getMySessionDeleteStringToSincro();
    }

    //Exhibitors
    public void addExhibitorToFavorites(String exhibitor_id,String state) {

        // The exhibitor add path checks with isExhibitortFavouriteForAddOfflineAndOnline, while
        // removal and lookup use isExhibitorFavourite.
        if (!mDatabase.isExhibitortFavouriteForAddOfflineAndOnline(exhibitor_id)) {
            LikeExhibitors exhibitor = new LikeExhibitors(exhibitor_id);
            mDatabase.insertExhibitorLike(exhibitor,state );
        }
        else{
            mDatabase.updateExhibitorLike(exhibitor_id,state);
        }
    }

    public void removeExhibitorFromFavorites(String exhibitor_id) {

        if (mDatabase.isExhibitorFavourite(exhibitor_id)) {
            mDatabase.deleteExhibitorsLike(exhibitor_id);
        }
    }

    /**
     * Insert-or-update keyed on isExhibitorFavourite, so calling it on an unknown id creates a row
     * with the given state.
     */
    public void removeExhibitorFromFavorites(String exhibitor_id,String state) {

        if (!mDatabase.isExhibitorFavourite(exhibitor_id)) {
            LikeExhibitors exhibitor = new LikeExhibitors(exhibitor_id);
            mDatabase.insertExhibitorLike(exhibitor,state);
        }
        else{
            mDatabase.updateExhibitorLike(exhibitor_id,state);
        }
    }

    public boolean isFavouriteExhibitors(String exhibitor_id){
        return mDatabase.isExhibitorFavourite(exhibitor_id);
    }

    /**
     * Exhibitors expose only this id list here; sincro queues no exhibitor batches.
     */
    public ArrayList<String> getFavouriteExhibitorsAsArray(){
        return mDatabase.getMyExhibitorsString();
    }

    //Sponsors
    public void addSponsorToFavorites(String sponsor_id,String state) {

        // Insert-or-update for sponsors: a new LikeSponsor row when absent, otherwise a state
        // change.
        if (!mDatabase.isSponsorFavourite(sponsor_id))
        {
            LikeSponsor sponsor = new LikeSponsor(sponsor_id);
            mDatabase.insertSponsorLike(sponsor,state);}
        else{
            mDatabase.updateSponsorLike(sponsor_id,state);
        }
    }

    public void removeSponsorFromFavorites(String sponsor_id) {

        if (mDatabase.isSponsorFavourite(sponsor_id)) {
            mDatabase.deleteSponsorLike(sponsor_id);
        }
    }

    /**
     * Keeps the row and rewrites its state, inserting one when the sponsor was not stored yet.
     */
    public void removeSponsorFromFavorites(String sponsor_id,String state)
    {
        if (!mDatabase.isSponsorFavourite(sponsor_id))
        {
            LikeSponsor sponsor = new LikeSponsor(sponsor_id);
            mDatabase.insertSponsorLike(sponsor,state);}
        else{
            mDatabase.updateSponsorLike(sponsor_id,state);
        }
    }

    public boolean isFavouriteSponsor(String sponsor_id){
        return mDatabase.isSponsorFavourite(sponsor_id);
    }

    public ArrayList<String> getFavouriteSponsorsAsArray(){
        return mDatabase.getMySponsorsString();
    }

    /**
     * Sponsor add and delete lists that sincro sends with the event code.
     */
    public ArrayList<LikeSponsor> getFavouriteSponsorsPostAsArrayToSincro(){
        return mDatabase.getMySponsorsPostStringToSincro();
    }

    public ArrayList<LikeSponsor> getFavouriteSponsorsDeleteAsArrayToSincro(){
        return mDatabase.getMySponsorsDeleteStringToSincro();
    }

    /**
     * Call VolleyConnector to POST,PUT or DELETE favorites going in background.
     *
     * @param context Current Context
     */
    public void sincro(Context context) {

        // Starts empty so that a missing user leaves nothing to send.
        String eventCode = "";
        ORMUser mORMUser = ORMUser.getInstance(context); //Check wheter a user exist
        User u = mORMUser.getUser();
        // With no stored user the event code stays "" and the whole sync is skipped.
        if(u != null)
        {
            eventCode = u.getEventLoggedIn();
        }

        // The null check covers a user whose logged-in event is unset; without an event code no
        // favorites or notes are sent.
        if(eventCode != null && !eventCode.equals(""))
        {
            // Each kind is gated on its own pending flag; when set, both the add and the delete
            // batch are queued, even if one of the lists is empty.
            if(mDatabase.isAnyFavoriteAttendeePending()){
                ArrayList<LikeAttendees> attendeesToPost = getFavouriteAttendeesPostAsArrayToSincro();
                ArrayList<LikeAttendees> attendeesToDelete = getFavouriteAttendeesDeleteAsArrayToSincro();

                // Attendee requests take no event code, unlike the ponent, sponsor and session
                // ones. This manager is the listener, and its callbacks are empty, so results do
                // not change local states here.
                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostAddSincroAttendeesRequest(context,this,attendeesToPost));
                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostDeleteSincroAttendeesRequest(context,this,attendeesToDelete));
            }

            if(mDatabase.isAnyFavoritePonentPending()){
                ArrayList<LikePonents> ponentsToPost = getFavouritePonentsPostAsArrayToSincro();
                ArrayList<LikePonents> ponentsToDelete = getFavouritePonentsDeleteAsArrayToSincro();

                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostAddSincroPonentsRequest(context,this,ponentsToPost,eventCode));
                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostDeleteSincroPonentsRequest(context,this,ponentsToDelete,eventCode));
            }

            if(mDatabase.isAnyFavoriteSponsorPending()){
                ArrayList<LikeSponsor> sponsorsToSincroPost = getFavouriteSponsorsPostAsArrayToSincro();
                ArrayList<LikeSponsor> sponsorsToDelete = getFavouriteSponsorsDeleteAsArrayToSincro();

                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostAddSincroSponsorsRequest(context,this,sponsorsToSincroPost,eventCode));
                VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostDeleteSincroSponsorsRequest(context,this,sponsorsToDelete,eventCode));
            }

            if(mDatabase.isAnyFavoriteSessionPending()){
                ArrayList<LikePostSession> sessionToPost = getFavouriteSessionPostAsArrayToSincro();
                ArrayList<LikePostSession> sessionToDelete = getFavouriteSessionDeleteAsArrayToSincro();
                 VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostAddSincroSessionsRequest(context,this,sessionToPost,eventCode));
                 VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getPostDeleteSincroSessionsRequest(context,this,sessionToDelete,eventCode));

            }

            //notes
            ORMNotes ormNotes = ORMNotes.getInstance(context);
            // Notes are sent one request per note rather than in a batch: new notes as POSTs,
            // edited ones as PUTs that also carry the note id.
            if(ormNotes.isAnyNoteToSincro()){
                ArrayList<Note> notesPostToSincro =  ormNotes.getNotesPostToSincro();
                ArrayList<Note> notesPostToUpdate =  ormNotes.getNotesUpdateToSincro();


                for (Note note : notesPostToSincro ) {

                    // Passed with a null listener and a null final argument, so no callback
                    // handles the outcome of each note POST.
                    VolleyConnector.getInstance(context).addToRequestQueue(NotesService.getPostRequest(context,null,
                            note.getNote(),note.getResource_type(),note.getResource_id(),null));

                }
                for (Note note :  notesPostToUpdate) {

                    VolleyConnector.getInstance(context).addToRequestQueue(NotesService.getPut3Request(context,null,
                            note.getNote(),note.getResource_type(),note.getResource_id(),note.getId()));
                }
            }
        }
    }

    /**
     * Queues five cached fetch requests (sessions, attendees, speakers, exhibitors, sponsors) for
     * the given event URL, plus a sponsor-likes request. Every inline listener is empty, so
     * nothing is done with the responses in this class.
     */
    public void getAllSincroFavs(Context context,String yourEventUrl){

        CustomJsonArrayRequestContext Sessions = LikeService.getCachedSessionsRequest(context,new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {
            }
        },yourEventUrl);

        CustomJsonArrayRequestContext Attendees = LikeService.getCachedAttendeesRequest(context,new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {
            }
        },yourEventUrl);

        CustomJsonArrayRequestContext Ponents = LikeService.getCachedSpeakersRequest(context,new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {
            }
        },yourEventUrl);

        CustomJsonArrayRequestContext Exhibitors = LikeService.getCachedExhibitorsRequest(context,new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {
            }
        },yourEventUrl);

        CustomJsonArrayRequestContext Sponsors = LikeService.getCachedSponsorsRequest(context,new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {
            }
        },yourEventUrl);

        // A null request from LikeService is skipped instead of being added to the queue.
        if(Sessions !=null)
            VolleyConnector.getInstance(context).addToRequestQueue(Sessions);

        if(Attendees !=null)
            VolleyConnector.getInstance(context).addToRequestQueue(Attendees);

        if(Ponents !=null)
            VolleyConnector.getInstance(context).addToRequestQueue(Ponents);

        if(Exhibitors !=null)
            VolleyConnector.getInstance(context).addToRequestQueue(Exhibitors);

        if(Sponsors !=null)
            VolleyConnector.getInstance(context).addToRequestQueue(Sponsors);


        // Unlike the five requests above, the sponsor-likes request is queued without a null
        // check.
        VolleyConnector.getInstance(context).addToRequestQueue(LikeService.getSponsorsLikeRequest(context, new VolleyResponseListener() {
            @Override
            public void onResponse(Object response, int requestCode) {
            }

            @Override
            public void onError(String error) {

            }
        },yourEventUrl));

    }


    /**
     * Listener for sincro's requests; errors are dropped.
     */
    @Override
    public void onError(String error) {
    }

    /**
     * Responses to sincro's batches are ignored, so pending local rows are not updated from here.
     */
    @Override
    public void onResponse(Object response, int requestCode) {
    }

    /**
     * Callback from VolleyResponseListenerLike; it does nothing when this manager is the listener.
     */
    @Override
    public void onResponse(Object response, int requestCode,String kind) {

    }


    /**
     * Check if user is loged and toggle the favourite state of the given object.
     *
     * @param eventCode code of the event
     * @param objectType kind of object: 0 session, 1 speaker, 2 attendee, 4 sponsor, 5 exhibitor
     * @param favoriteObjectId id of the object
     */
    public void manageFavourites(String eventCode, int objectType, String favoriteObjectId, VolleyResponseListenerLike volleyResponseListenerLike, IUserRegistrationBack iUserRegistrationBack, DetailItem detailItem) {

        // The status is looked up through mContext. Status 2 allows the toggle, 0 shows the
        // must-be-logged alert, 1 shows the not-attendee alert, and any other value does nothing.
        int loggedStatus = UserManager.getInstance(mContext).userStatus(eventCode);

        if(loggedStatus == 2) {
            // Branches on objectType. Types 3 and values outside 0, 1, 2, 4 and 5 fall through
            // with no change.
            if (objectType == 0) {

                // The local row is written with "1" before the POST is queued, so the database
                // and button change even if the request later fails.
                if (!FavoriteManager.getInstance(mContext).isFavouriteSession(favoriteObjectId)) {
                    getInstance(mContext).addSessionToFavorites(favoriteObjectId, "1");
                    // The URL template takes two %s values, and request code 0 marks a session
                    // like to the listener. Session unlikes use code 1 on the same template.
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventCode, mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_session/%s", 0,iUserRegistrationBack));

                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    }
                } else {
                    // State "2" keeps the row and marks it unliked, because this overload updates
                    // the row instead of deleting it.
                    getInstance(mContext).removeSessionFromFavorites(favoriteObjectId, "2");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_session/%s", 1));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                }
            } else if (objectType == 1) {
                // Speaker toggle, using request codes 2 for like and 3 for unlike on the
                // like_speaker template.
                if (!FavoriteManager.getInstance(mContext).isFavouritePonents(favoriteObjectId)) {
                    getInstance(mContext).addPonentToFavorites(favoriteObjectId, "1");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventCode, mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_speaker/%s", 2,iUserRegistrationBack));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    }
                } else {
                    getInstance(mContext).removePonentFromFavorites(favoriteObjectId, "2");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_speaker/%s", 3));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                }
            } else if (objectType == 2) {
                // Attendee toggle, using the follow_user template with codes 6 for like and 7 for
                // unlike.
                if (!FavoriteManager.getInstance(mContext).isFavouriteAttendees(favoriteObjectId)) {
                    getInstance(mContext).addAttendeeToFavorites(favoriteObjectId, "1");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventCode, mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/follow_user/%s", 6,iUserRegistrationBack));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    }
                } else {
                    getInstance(mContext).removeAttendeeFromFavorites(favoriteObjectId, "2");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/follow_user/%s", 7));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                }
            } else if(objectType == 4){
                // Sponsor toggle, with code 4 for like and 5 for unlike on the like_sponsor
                // template.
                if (!FavoriteManager.getInstance(mContext).isFavouriteSponsor(favoriteObjectId)) {
                    getInstance(mContext).addSponsorToFavorites(favoriteObjectId, "1");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventCode, mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_sponsor/%s", 4,iUserRegistrationBack));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    }
                } else {
                    getInstance(mContext).removeSponsorFromFavorites(favoriteObjectId, "2");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_sponsor/%s", 5));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                }
            }
            else if(objectType == 5){
                // Exhibitor toggle, with codes 9 for like and 8 for unlike. The requests are built
                // on the like_speaker template.
                if (!FavoriteManager.getInstance(mContext).isFavouriteExhibitors(favoriteObjectId)) {
                    getInstance(mContext).addExhibitorToFavorites(favoriteObjectId, "1");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getPostLikeRequest(eventCode, mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_speaker/%s", 9,iUserRegistrationBack));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs_presses);
                    }
                } else {
                    getInstance(mContext).removeExhibitorFromFavorites(favoriteObjectId, "2");
                    VolleyConnector.getInstance(mContext).addToRequestQueue(LikeService.getDeleteLikeRequest(mContext, volleyResponseListenerLike, favoriteObjectId, "https://events.example/api/v1/users/%s/like_speaker/%s", 8));
                    if(detailItem != null){
                        detailItem.setButtonResource(R.drawable.ic_detail_favs);
                    }
                }
            }
        }
        else if(loggedStatus == 0){
           // Not logged in: the alert gets iUserRegistrationBack, and no local row or request is
           // written.
           BaseService.showAlertUserLogged(mContext.getString(R.string.you_must_be_logged),iUserRegistrationBack,mContext);
        }
        else if(loggedStatus == 1){
           // Logged in but not an attendee of the event: only an alert is shown.
           BaseService.showAlertNotAttendee(mContext);
        }
    }


}
