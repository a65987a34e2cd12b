/*
 * Keeps the signed-in user in a static field backed by an encrypted cache file. createUser builds
 * the user, writes the file and stores the username as the account number. getUser fills the field
 * from the file on first use. refreshToken starts a login task and, on success, stores the
 * returned token on the current user and rewrites the file; logout clears both the field and the
 * file.
 */
package app.persistence;

import android.content.Context;

import app.actions.ServerInfoSync;

import java.io.FileNotFoundException;

import request.LoginRequest;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.InitToken;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.ViewRequestTask;

public abstract class UserSession extends CacheBase {
    private static User currentUser;

    static User getCurrentUser()
    {
        return currentUser;
    }
    static void saveUser(Context context) throws FatalException
    {
        writeUserCache(context);
    }

    public static void clearCurrentUser(){
        currentUser = null;
    }

    public static User createUser(Context context, String username, String password, String token) throws FatalException {
        currentUser = new User(username, password, 0L);
        currentUser.settId(token);
        // The cache file is written before the account number is saved, so a FatalException here
        // leaves the account number unsaved.
        writeUserCache(context);

        AccountPrefs.saveAccountNumber(context, username);
        return currentUser;
    }

    /**
     * Once the field is set, later calls return it without reading the file again, until
     * clearCurrentUser or logout sets it back to null.
     */
    public static User getUser(Context context) throws FileNotFoundException, FatalException, SerializationException {
        if(currentUser == null){
            currentUser = readUserCache(context);
        }
        return currentUser;
    }

    /**
     * Any exception, including a missing file, yields null. When the user has no token, a refresh
     * is started and the user is read again; whether that read sees a token depends on whether the
     * login task has already stored one.
     */
    public static User getUserWithToken(Context context){
        try {
            User user = getUser(context);
            if(user.gettId() == null){
                refreshToken(context);
                return getUser(context);
            }
            return user;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static User readUserCache(Context context) throws FileNotFoundException, FatalException, SerializationException {
        return (User) readCache(context, "ua.au");
    }

    /**
     * Does nothing unless a user is already loaded, so getUser must have run first. Failure and
     * empty responses are ignored, which leaves the old token in place.
     */
    public static void refreshToken(Context context){
        if(UserSession.currentUser != null){
            LoginRequest request = new LoginRequest(UserSession.currentUser.getUsername(), UserSession.currentUser.getPassword(), ServerInfoSync.getDeviceId(context));
            ViewRequestTask loginTask = new ViewRequestTask(context, request, null);
            loginTask.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object response) {
                    storeInitToken((InitToken)response);
                }

                @Override
                public void onFailure(Exception exception) {
                }

                @Override
                public void onEmpty() {
                }

                public void storeInitToken(InitToken response){
                    UserSession.getCurrentUser().settId(response.gettId());
                    try {
                        UserSession.saveUser(context);
                    } catch (FatalException ignored) {
                    }
                }
            });
            loginTask.execute();
        }
    }

    public static void logout(Context context) throws FatalException {
        clearCurrentUser();
        deleteCache(context, "ua.au");
    }
    private static void writeUserCache(Context context) throws FatalException {
        writeCache(context, "ua.au", currentUser);
    }
}
