/*
 * Keeps one process-wide TwitterUtil holding a lazily built Twitter client and the request token
 * of the sign-in in progress. Both are built from SocialMediaUtil values on first use and then
 * cached, so a changed key only takes effect after reset. All instance methods lock the same
 * object, so other callers block while getRequestToken's network call runs.
 */
package com.elmefen.socialmedia;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the Twitter client built from the key that AdControl.setTwitterKey stored in
 * SocialMediaUtil, and the request token of the current sign-in, which the access-token step
 * must reuse.
 */
public final class TwitterUtil {
    private static TwitterUtil instance;

    private Twitter twitter;
    private RequestToken requestToken;

    private TwitterUtil() {
    }

    public static synchronized TwitterUtil getInstance() {
        if (instance == null) instance = new TwitterUtil();
        return instance;
    }

    public synchronized Twitter getTwitter() {
        // The key and secret are read only here, on first use.
        if (twitter == null) {
            ConfigurationBuilder builder = new ConfigurationBuilder()
                    .setOAuthConsumerKey(SocialMediaUtil.twitter_appkey)
                    .setOAuthConsumerSecret(SocialMediaUtil.twitter_appsecret);
            twitter = new TwitterFactory(builder.build()).getInstance();
        }
        return twitter;
    }

    /**
     * Asks for a request token once per sign-in; null when the service refuses it.
     */
    public synchronized RequestToken getRequestToken() {
        // A failed request leaves the field null, so the next call asks again.
        if (requestToken == null) {
            try {
                requestToken = getTwitter().getOAuthRequestToken(SocialMediaUtil.TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    /** Forgets the client and token, for a sign-in with another key. */
    public synchronized void reset() {
        twitter = null;
        requestToken = null;
    }
}
