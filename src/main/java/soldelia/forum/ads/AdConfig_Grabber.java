/*
 * Selects which ad entries and placement rules apply to a page, reading them out of one loaded ad
 * configuration held in a shared field. The page class name, the board ids (gid, fid), the slot (0
 * for the main list, 1 for the child list) and the list position decide the result. grabTAds is
 * the fullest path: getTAds picks and merges the page's ad list, then a rule set is chosen and its
 * position-matched specific can replace that list. Ad lists are usually deep-cloned before callers
 * get them, and missing fields are filled from fallback lists matched by source through
 * fillupMissingInfo. Nearly every getter returns null when NWAdManager.IS_AD_ENABLED is false or
 * the configuration is absent.
 */
package soldelia.forum.ads;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TAdById;
import soldelia.forum.dto.TAdConfigWrapper;
import soldelia.forum.dto.TDfpSegment;
import soldelia.forum.dto.TRules;
import soldelia.forum.dto.TSpecific;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Keeps no state besides the configuration reference, so each call reads the current configuration
 * again and can be repeated in any order.
 */
public class AdConfig_Grabber {
    /**
     * Public and reassignable; every lookup dereferences it on each call, so replacing it changes
     * the results of all later calls.
     */
    public TAdConfigWrapper _TAdConfig = null;

    /**
     * Stores the given wrapper as is; a null wrapper is accepted and makes the guarded getters
     * return null.
     */
    public AdConfig_Grabber(TAdConfigWrapper _TAdConfigWrapper) {
        _TAdConfig = _TAdConfigWrapper;
    }
    /**
     * Manually fill up missing ad info in some ad instances with other ad instances.
     * 1. param adsToBeFilleduped will not be replaced by newly generated array list.
     * 2. ads without a source are removed from adsToBeFilleduped.
     * 3. param FallbackAds can be null.
     * @param adsToBeFilleduped ad array to be filled up.
     * @param FallbackAds use these ad's info to fill up adsToBeFilleduped.
     */
    public void fillupMissingInfo(ArrayList<TAd> adsToBeFilleduped, ArrayList<TAd> FallbackAds) {
        // Returns with the target list untouched when there is nothing to fill from, so entries
        // without a source are only removed when a non-empty fallback list is given.
        if (adsToBeFilleduped == null || adsToBeFilleduped.size() == 0 || FallbackAds == null || FallbackAds.size() == 0) {
            return;
        }
        // Walks from the end so that removing entry i does not shift the entries still to be
        // visited.
        for (int i=adsToBeFilleduped.size()-1; i>=0; i--) {
            if (adsToBeFilleduped.get(i) == null || TUtil.isEmpty(adsToBeFilleduped.get(i).getSource())) {
                adsToBeFilleduped.remove(adsToBeFilleduped.get(i));
                continue;
            }
            // Fallbacks are matched by exact source string, and every fallback with that source is
            // applied in list order.
            ArrayList<TAd> fallbackAds = findTAdByAdSource(adsToBeFilleduped.get(i).getSource(), FallbackAds);
            if (fallbackAds != null) {
                // Each field is set only while it is still null (or, for the key, empty), so the
                // first fallback that has a value wins; for example, with fallbacks A (fb null)
                // and B (fb x), the fb is still null after A and becomes x from B.
                for (TAd singleFallbackAd : fallbackAds) {
                    if (adsToBeFilleduped.get(i).getFb() == null) {
                        adsToBeFilleduped.get(i).setFb(singleFallbackAd.getFb());
                    }
                    if (adsToBeFilleduped.get(i).getFallbackTo() == null) {
                        adsToBeFilleduped.get(i).setFallbackTo(singleFallbackAd.getFallbackTo());
                    }
                    if (TUtil.isEmpty(adsToBeFilleduped.get(i).getKey())) {
                        adsToBeFilleduped.get(i).setKey(singleFallbackAd.getKey());
                    }
                    if (adsToBeFilleduped.get(i).getPercentage() == null) {
                        adsToBeFilleduped.get(i).setPercentage(singleFallbackAd.getPercentage());
                    }
                }
            }
        }
    }
    /**
     * Find an ad array from given ads by ad source.
     * 1. If no match for given AdSource, this method return null.
     * 2. Parameters can be null.
     * @param givenAdSource
     * @param ads
     * @return ArrayList<TAd> of given ad source.
     */
    public ArrayList<TAd> findTAdByAdSource(String givenAdSource, ArrayList<TAd> ads) {
        // Guards both inputs, so callers may pass null without checking first.
        if (TUtil.isEmpty(givenAdSource) || ads == null || ads.size() == 0) {
            return null;
        }
        // Created only on the first match, so a search with no match returns null rather than an
        // empty list, which is what fillupMissingInfo tests for.
        ArrayList<TAd> adsToReturn = null;
        for (TAd ad : ads) {
            if (ad == null || TUtil.isEmpty(ad.getSource())) {
                continue;
            }
            // Comparison is exact and case-sensitive, unlike the gid and fid id lookups, which
            // ignore case.
            if (givenAdSource.equals(ad.getSource())) {
                if (adsToReturn == null) {
                    adsToReturn = new ArrayList<>();
                }
                adsToReturn.add(ad);
            }
        }
        return adsToReturn;
    }
    /**
     * Return the ad interval configured for the page of the given params, 1 if none.
     * @param param
     * @return the ad interval.
     */
    public final int getAdInterval(TAdParam param) {
        // A null page class gives the neutral interval 1; param itself must be non-null because it
        // is dereferenced here.
        if (param.getPageClassName() == null) {
            return 1;
        }
        // Each known page class reads its own interval setting, parsed with 1 as the default, so a
        // setting of "3" yields 3 and an unparsable one yields 1.
        if ("THREAD_LIST".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_threads(), 1);
        } else if ("POST_LIST".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_posts(), 1);
        } else if ("HOME_FOCUS".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_home(), 1);
        } else if ("HOME_PERSONALIZE".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterPersonal(), 1);
        } else if ("RANK_TOPIC".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterRanking(), 1);
        } else if (NWAdManager.checkPagePlaceUsingMy(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAd_after_my(), 1);
        } else if ("VIDEO_CHANNEL".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterVideoChannel(), 1);
        } else if ("NEWS".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterNews(), 1);
        } else if ("HOME_THEMATIC".equals(param.getPageClassName())) {
            return NumberUtil.parseInt(_TAdConfig.getAdConfig().getSetting().getAdAfterThematic(), 1);
        }
        // Unlisted page classes fall back to 1, which makes every position a multiple of the
        // interval in grabTAds.
        return 1;
    }
    /**
     * Find all the banner ads(in NWApp ad config) by given source.
     * 1. If the given source is not empty, has multiple banner ads that have this source.
     * 2. If no match for given AdSource, return empty ArrayList<TAd>.
     * 3. If bad input, return null.
     * @param source
     * @return the result banner ads.
     */
    public ArrayList<TAd> getAllBannerAdsBySource(String source) {
        // Returns null, not an empty list, while ads are disabled, so callers can tell "disabled"
        // apart from "no match".
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        // A null or empty source is bad input and yields null; any non-empty source yields a list,
        // possibly empty.
        if (TUtil.Null2Str(source).length() > 0) {
            TUtil.log(NWAdManager.TAG, ">>> AdConfig_Grabber::getAllBannerAdsBySource <<<");
            // Entries are added in section order: defaults, home, personal, ranking, my, video
            // channel, browser, search, image viewer, extended reading, info bar, then the gid and
            // fid groups.
            ArrayList<TAd> adTobeReturn = new ArrayList<>();
            // parseAdsBySource matches by prefix, so a given source "admob_postlist" picks ads
            // whose source is "admob"; the collected entries are the configuration's own objects,
            // not clones, so changing them changes the configuration.
            parseAdsBySource(source, _TAdConfig.getAdConfig().getDefaults().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getHomes().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getPersonal().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getRanking().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getMy().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getVideoChannel().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getBrowser().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getSearch().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getImageViewer().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getExtendedReading().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getInfoBar().getTads(), adTobeReturn);
            // For the gid and fid groups only each group's main list is scanned; child lists are
            // not included.
            parseAdsWithIdBySource(source, _TAdConfig.getAdConfig().getGids(), adTobeReturn);
            parseAdsWithIdBySource(source, _TAdConfig.getAdConfig().getFids(), adTobeReturn);
            return adTobeReturn;
        }
        return null;
    }
    /**
     * Find all the splash ads(in NWApp ad config) by given source.
     * 1. If the given source is not empty, has multiple splash ads that have this source.
     * 2. If no match for given AdSource, return empty ArrayList<TAd>.
     * 3. If bad input, return null.
     * @param source
     * @return the result splash ads.
     */
    public ArrayList<TAd> getAllSplashAdsBySource(String source) {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        // Same contract as the banner search: null for an empty source, otherwise a possibly empty
        // list of the configuration's own splash entries.
        if (TUtil.Null2Str(source).length() > 0) {
            TUtil.log(NWAdManager.TAG, ">>> AdConfig_Grabber::getAllSplashAdsBySource <<<");
            ArrayList<TAd> adTobeReturn = new ArrayList<>();
            parseAdsBySource(source, _TAdConfig.getAdConfig().getSplash().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getSplash().getTads(), adTobeReturn);
            parseAdsBySource(source, _TAdConfig.getAdConfig().getSplash().getTads(), adTobeReturn);
            // Adds entries from the per-gid splash overrides in addition to the base splash list,
            // using the same prefix match.
            parseAdsWithIdBySource(source, _TAdConfig.getAdConfig().getSplash().getSplashGids(), adTobeReturn);
            return adTobeReturn;
        }
        return null;
    }
    /**
     * <pre>
     * Get ad setting for Rewarded Video Ads
     * </pre>
     *
     * @return The ad config
     */
    public @Nullable TAdById getRewardedVideoConfig() {
        // Returns the configuration's own rewarded-video node without cloning, so callers that
        // modify it modify the shared configuration.
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        return _TAdConfig.getAdConfig().getRewardVideo();
    }
    /**
     * getTAdByIdBrowser
     * @param adSlot  0-頭部廣告 1-尾部廣告
     * @return  搜尋的廣告物件的複本
     */
    public final ArrayList<TAd> getTAdByIdBrowser(int adSlot) {
        // Slot 0 returns the browser node's main list and slot 1 its child list; any other slot,
        // or a missing list, returns null.
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        TAdById _TAdById = _TAdConfig.getAdConfig().getBrowser();
        if (_TAdById != null) {
            if (adSlot == 0 && _TAdById.getTads() != null) {
                // Deep-cloned so that callers such as getTAds can remove and fill entries without
                // altering the configuration.
                return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getTads());
            } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getChildAds());
            }
        }
        return null;
    }
    /**
     * <pre>
     * Get ad instances for the Default ad
     * </pre>
     *
     * @return Default ad instances
     */
    public ArrayList<TAd> getTAdByIdDefault() {

        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        // Each level of the chain is checked, so a configuration without defaults gives null
        // instead of throwing.
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null
                || _TAdConfig.getAdConfig().getDefaults() == null || _TAdConfig.getAdConfig().getDefaults().getTads() == null) {
            return null;
        }
        // A fresh clone on every call; getTAds and makeAdListFromGidFidList use it as a throwaway
        // fallback source for fillupMissingInfo.
        return (ArrayList<TAd>)TUtil.deepClone(_TAdConfig.getAdConfig().getDefaults().getTads());
    }
    /**
     * <pre>
     * Return ad instance for the given fid.
     * </pre>
     *
     * @param fid fid to look up
     * @return Ad instance.
     */
    public final ArrayList<TAd> getTAdByIdFid(String fid, int adSlot) {
        // Only the first fid entry whose id equals the given fid, ignoring case, is used.
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        // A null or empty fid returns null without scanning.
        if (TUtil.Null2Str(fid).length() > 0) {
            ArrayList<TAdById> fids = _TAdConfig.getAdConfig().getFids();
            if (fids != null) {
                for(int i=0; i<fids.size(); i++) {
                    TAdById _TAdById = fids.get(i);
                    if (_TAdById != null && fid.equalsIgnoreCase(TUtil.Null2Str(_TAdById.getId()))) {
                        // The requested slot decides the list: 0 for the main list, 1 for the
                        // child list.
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getChildAds());
                        }
                        // Stops at the first matching id even when it lacks the requested slot's
                        // list, so a later duplicate id is never consulted and the result is null
                        // with no default fallback.
                        break;
                    }
                }

            }
        }

        return null;
    }
    /**
     * <pre>
     * Return ad instance for the given gid.
     * </pre>
     *
     * @param gid Board ID.
     * @return Ad instance.
     */
    public final ArrayList<TAd> getTAdByIdGid(String gid, int adSlot) {
        // Same lookup as the fid version, but over the gid entries, and with a fallback to the
        // defaults.
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig == null || _TAdConfig.getAdConfig() == null) {
            return null;
        }
        if (TUtil.Null2Str(gid).length() > 0) {

            ArrayList<TAdById> gids = _TAdConfig.getAdConfig().getGids();
            if (gids != null) {
                for (int i=0; i<gids.size(); i++) {
                    TAdById _TAdById = gids.get(i);
                    // The id comparison ignores case, so gid "ab" matches an entry with id "AB".
                    if (_TAdById != null && gid.equalsIgnoreCase(TUtil.Null2Str(_TAdById.getId()))) {
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            return (ArrayList<TAd>)TUtil.deepClone(_TAdById.getChildAds());
                        }
                        // A matched entry without the requested slot's list also ends the search
                        // and then falls through to the defaults.
                        break;
                    }
                }
            }
            // For a non-empty gid that has no match or no list for the slot, the default ads are
            // returned instead; for example, gid "12" absent from the gids gives a clone of the
            // defaults, while an empty gid gives null.
            return getTAdByIdDefault();
        }
        return null;
    }
    /**
     * Choose ads according to given params.
     * @param param
     */
    public ArrayList<TAd> getTAds(TAdParam param) {
        // Starts as an empty list so that an unknown page class reaches the final check with size
        // 0 and is returned empty rather than null.
        ArrayList<TAd> adsToReturn = new ArrayList<>();

        if ("THREAD_LIST".equals(param.getPageClassName())) {
            // The gid list is fetched as well and serves as the fallback for the fid list inside
            // makeAdListFromGidFidList.
            adsToReturn = makeAdListFromGidFidList(adsToReturn, getTAdByIdGid(param.getGid(), param.getAdSlot()), getTAdByIdFid(param.getFid(), param.getAdSlot()));
            if (adsToReturn != null) {
                // 因為後面沒判斷
                for (int i = adsToReturn.size()-1; i >= 0; i--) {
                    // The final source filter below runs only for non-zero slots, so slot 0 thread
                    // lists would otherwise keep entries meant for post lists.
                    if (adsToReturn.get(i).getSource().endsWith("_postlist")) {
                        adsToReturn.remove(adsToReturn.get(i));
                    }
                }
            }
        } else if ("POST_LIST".equals(param.getPageClassName())) {

            // 首先從gids裡面尋找有無 <gid>_postlist 。如果沒有，就使用<gid>
            String gid = TUtil.Null2Str(param.getGid());
            // Example: with gid "12" and a gids entry with id "12_postlist", the lookup below uses
            // "12_postlist"; this existence test is case-sensitive while the later lookup ignores
            // case.
            if (isGidExist( gid + "_postlist")) {
                gid = ForumHelper.concatStrings(gid, "_postlist");
            }
            // 再從fids尋找有無 <fid>_postlist 。如果沒有，就使用<fid>
            String fid = TUtil.Null2Str(param.getFid());
            // With a null or empty fid the candidate is just "_postlist", so an entry with exactly
            // that id would be picked for any board.
            if (isFidExist( fid + "_postlist")) {
                fid = ForumHelper.concatStrings(fid, "_postlist");
            }

            // 取得有 _postlist 的廣告物件
            ArrayList<TAd> adsGid = getTAdByIdGid(gid, param.getAdSlot());
            ArrayList<TAd> adsFid = getTAdByIdFid(fid, param.getAdSlot());
            // The fid list is preferred when found; otherwise the gid list (itself possibly the
            // defaults) is used.
            adsToReturn = makeAdListFromGidFidList(adsToReturn, adsGid, adsFid);

        } else if ("HOME_FOCUS".equals(param.getPageClassName())) {
            // Every single-node branch below follows the same pattern: choose the slot's list from
            // one configuration node, clone it, then fill gaps from the defaults.
            int adSlot = param.getAdSlot();
            if (NWAdManager.IS_AD_ENABLED) {
                // The guard checks only the node's main list, so slot 1 is read only when the slot
                // 0 list also exists.
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getHomes() != null
                        && _TAdConfig.getAdConfig().getHomes().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getHomes();
                    if (adSlot == 0) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                    } else if (adSlot == 1) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                    } else {
                        // Slots other than 0 and 1 give null for this page.
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // fillupMissingInfo returns at once for a null list, so the disabled and missing cases
            // pass through unchanged; otherwise entries without a source are dropped and gaps are
            // filled from the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("HOME_PERSONALIZE".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getPersonal() != null
                        && _TAdConfig.getAdConfig().getPersonal().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getPersonal();
                    if (adSlot == 0) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                    } else if (adSlot == 1) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step as for the home list, with the defaults as the only fallback.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("RANK_TOPIC".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getRanking() != null
                        && _TAdConfig.getAdConfig().getRanking().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getRanking();
                    if (adSlot == 0) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                    } else if (adSlot == 1) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            fillupMissingInfo(adsToReturn, getTAdByIdDefault());
        } else if (NWAdManager.checkPagePlaceUsingMy(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getMy() != null
                        && _TAdConfig.getAdConfig().getMy().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getMy();
                    if (adSlot == 0) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                    } else if (adSlot == 1) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Gaps in the "my" list are filled from the defaults, as for the other single-node
            // pages.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());
        } else if ("VIDEO_CHANNEL".equals(param.getPageClassName()) || "VIDEO_CHANNEL".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getVideoChannel() != null
                        && _TAdConfig.getAdConfig().getVideoChannel().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getVideoChannel();
                    if (_TAdById != null) {
                        if (adSlot == 0) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step, using a fresh copy of the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("NEWS".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getNews() != null
                        && _TAdConfig.getAdConfig().getNews().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getNews();
                    if (_TAdById != null) {
                        if (adSlot == 0) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step, using a fresh copy of the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());
        } else if ("HOME_THEMATIC".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getThematic() != null
                        && _TAdConfig.getAdConfig().getThematic().getTads() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getThematic();
                    if (adSlot == 0) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                    } else if (adSlot == 1) {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step, using a fresh copy of the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("BROWSER".equals(param.getPageClassName())) {
            // 如果是瀏覽頁面就直接找 browser
            adsToReturn = getTAdByIdBrowser(param.getAdSlot());
            // getTAdByIdBrowser already returns a clone, so the fill below changes only the copy.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("IMAGE_VIEWER".equals(param.getPageClassName())) {

            // Unlike the home-style branches, this one and the ones below check the requested
            // slot's own list, so slot 1 works even when the slot 0 list is missing.
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getImageViewer();
                    TUtil.log(NWAdManager.TAG, "TAdById _TAdById = _TAdConfig.getAdConfig().getImageViewer();");
                    if (_TAdById != null) {
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("INFO_BAR".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getInfoBar();
                    if (_TAdById != null) {
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step, using a fresh copy of the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());
        } else if ("EXTENDED_READING".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getExtendedReading();
                    if (_TAdById != null) {
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            // Same fill step, using a fresh copy of the defaults.
            fillupMissingInfo(adsToReturn, getTAdByIdDefault());

        } else if ("EXIT_SPLASH".equals(param.getPageClassName())) {
            int adSlot = param.getAdSlot();

            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                    // Reads the exit-splash node, the same node grabSplashAds uses for slot 7.
                    TAdById _TAdById = _TAdConfig.getAdConfig().getExitSplash();
                    if (_TAdById != null) {
                        if (adSlot == 0 && _TAdById.getTads() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                        } else if (adSlot == 1 && _TAdById.getChildAds() != null) {
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getChildAds());
                        } else {
                            adsToReturn = null;
                        }
                    } else {
                        adsToReturn = null;
                    }
                } else {
                    adsToReturn = null;
                }
            } else {
                adsToReturn = null;
            }

            fillupMissingInfo(adsToReturn, getTAdByIdDefault());
        }
        // A null or empty result is returned as is, and slot 0 lists skip the source filter
        // entirely.
        if (adsToReturn == null || adsToReturn.size() == 0) {
            return adsToReturn;
        } else if (param.getAdSlot() == 0) {
            return adsToReturn;
        }
        // For other slots, post lists keep only entries whose source ends in "_postlist" and all
        // other pages drop them; for example, [admob, admob_postlist] becomes [admob_postlist] on
        // POST_LIST and [admob] elsewhere.
        if ("POST_LIST".equals(param.getPageClassName())) {
            for (int i = adsToReturn.size()-1; i >= 0; i--) {
                if (!adsToReturn.get(i).getSource().endsWith("_postlist")) {
                    adsToReturn.remove(adsToReturn.get(i));
                }
            }
        } else {
            for (int i = adsToReturn.size()-1; i >= 0; i--) {
                if (adsToReturn.get(i).getSource().endsWith("_postlist")) {
                    adsToReturn.remove(adsToReturn.get(i));
                }
            }
        }
        return adsToReturn;
    }
    /**
     * <pre>
     * Return TRules instance for the default fall-back rules.
     * </pre>
     */
    public TRules getTRulesDefault() {
        // Unlike the other rule getters, this returns the configuration's own rules object rather
        // than a clone.
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null
                && _TAdConfig.getAdConfig().getDefaults()!= null && _TAdConfig.getAdConfig().getDefaults().getRules() != null) {
            return _TAdConfig.getAdConfig().getDefaults().getRules();
        } else {
            return null;
        }
    }
    /**
     * Returns a clone of the rules of the first fid entry whose id matches ignoring case, or null
     * when ads are disabled, the fid is empty, there is no match, or the match has no rules.
     */
    public TRules getTRulesFid(TAdParam param) {
        String fid = param.getFid();
        if (NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null
                    && TUtil.Null2Str(fid).length() > 0) {
                // The pattern has no special regex characters, so this test is equivalent to an
                // exact equality with "POST_LIST".
                if (param.getPageClassName().matches("POST_LIST")) {
                    // On post lists a "<fid>_postlist" entry, if present, supplies the rules,
                    // mirroring the ad lookup in getTAds.
                    if (isFidExist( fid + "_postlist")) {
                        fid = ForumHelper.concatStrings(fid, "_postlist");
                    }
                }
                ArrayList<TAdById> _TAdByIds = _TAdConfig.getAdConfig().getFids();
                if (_TAdByIds != null) {
                    for (int i = 0; i < _TAdByIds.size(); i++) {

                        TAdById _TAdById = _TAdByIds.get(i);
                        // The first matching id decides the result: a match without rules returns
                        // null immediately instead of looking further.
                        if (_TAdById != null && fid.equalsIgnoreCase(TUtil.Null2Str(_TAdById.getId()))) {
                            if (_TAdById.getRules() != null) {
                                return (TRules) TUtil.deepClone(_TAdById.getRules());
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Gid counterpart of getTRulesFid with the same matching, post-list substitution and null
     * cases.
     */
    public TRules getTRulesGid(TAdParam param) {
        String gid = param.getGid();
        if (NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null
                    && TUtil.Null2Str(gid).length() > 0) {
                if (param.getPageClassName().matches("POST_LIST")) {
                    if (isGidExist( gid + "_postlist")) {
                        gid = ForumHelper.concatStrings(gid, "_postlist");
                    }
                }
                ArrayList<TAdById> _TAdByIds = _TAdConfig.getAdConfig().getGids();
                if (_TAdByIds != null) {
                    for (int i = 0; i < _TAdByIds.size(); i++) {

                        TAdById _TAdById = _TAdByIds.get(i);
                        if (_TAdById != null && gid.equalsIgnoreCase(TUtil.Null2Str(_TAdById.getId()))) {
                            if (_TAdById.getRules() != null) {
                                return (TRules) TUtil.deepClone(_TAdById.getRules());
                            } else {
                                return null;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Returns a clone of the home node's rules so callers may change the result freely; null when
     * disabled or when any level is missing.
     */
    public TRules getTRulesHome() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getHomes() != null
                && _TAdConfig.getAdConfig().getHomes().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getHomes().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the "my" node.
     */
    public TRules getTRulesMy() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getMy() != null
                && _TAdConfig.getAdConfig().getMy().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getMy().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the news node.
     */
    public TRules getTRulesNews() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getNews() != null
                && _TAdConfig.getAdConfig().getNews().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getNews().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the personal node.
     */
    public TRules getTRulesPersonal() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getPersonal() != null
                && _TAdConfig.getAdConfig().getPersonal().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getPersonal().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the ranking node.
     */
    public TRules getTRulesRanking() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getRanking() != null
                && _TAdConfig.getAdConfig().getRanking().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getRanking().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the thematic node.
     */
    public TRules getTRulesThematic() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getThematic() != null
                && _TAdConfig.getAdConfig().getThematic().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getThematic().getRules());
        } else {
            return null;
        }
    }
    /**
     * Same contract as getTRulesHome, for the video channel node.
     */
    public TRules getTRulesVideoChannel() {
        if (!NWAdManager.IS_AD_ENABLED) {
            return null;
        }
        if (_TAdConfig != null && _TAdConfig.getAdConfig() != null && _TAdConfig.getAdConfig().getVideoChannel() != null
                && _TAdConfig.getAdConfig().getVideoChannel().getRules() != null) {
            return (TRules) TUtil.deepClone(_TAdConfig.getAdConfig().getVideoChannel().getRules());
        } else {
            return null;
        }
    }

    /**
     * <pre>
     * Return ad instance for after-video ad.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabAfterVideoAds(TAdParam tAdParam) {
        // The page class must be non-null but is not otherwise used; the slot is ignored and the
        // node's main list is cloned.
        if (tAdParam != null && tAdParam.getPageClassName() != null && NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                TAdById _TAdById = _TAdConfig.getAdConfig().getAfterVideo();
                if (_TAdById != null) {
                    return (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                }
            }
        }
        return null;
    }
    /**
     * <pre>
     * Return ad instance for App Open ad.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabAppOpenAds(TAdParam tAdParam) {
        // Same pattern as grabAfterVideoAds, reading the app-open node.
        if (tAdParam != null && tAdParam.getPageClassName() != null && NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                TAdById _TAdById = _TAdConfig.getAdConfig().getAppOpen();
                if (_TAdById != null) {
                    return (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                }
            }
        }
        return null;
    }
    /**
     * <pre>
     * Return ad instance for the browser page ad.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabBrowserAds(TAdParam tAdParam) {
        // Has no enable check of its own; getTAdByIdBrowser applies it and picks the list by slot.
        if (tAdParam != null && tAdParam.getPageClassName() != null) {
            return getTAdByIdBrowser(tAdParam.getAdSlot());
        }

        return null;
    }
    /**
     * <pre>
     * 從廣告設定裡面的DFP_SEGMENT_IDS節點，根據fid查找對應的區塊ID
     * </pre>
     *
     * @param FID 版面ID
     * @return 區塊ID
     */
    public ArrayList<String> grabDfpSegmentIdsByFid(String FID) {
        // Returns the segment id list of the first fid segment whose id equals FID exactly
        // (case-sensitive); the list is the configuration's own, not a copy.
        if (!TUtil.isEmpty(FID) && _TAdConfig != null && _TAdConfig.getAdConfig() != null
                && _TAdConfig.getAdConfig().getDfpSegmentIds() != null && _TAdConfig.getAdConfig().getDfpSegmentIds().getFidSegments() != null) {
            for (TDfpSegment dfpSegments: _TAdConfig.getAdConfig().getDfpSegmentIds().getFidSegments()) {
                if (dfpSegments != null && FID.equals(dfpSegments.getId())) {
                    return dfpSegments.getSegmentIds();
                }
            }
        }
        return null;
    }
    /**
     * <pre>
     * 從廣告設定裡面的DFP_SEGMENT_IDS節點，根據gid查找對應的區塊ID
     * </pre>
     *
     * @param GID 版面ID
     * @return 區塊ID
     */
    public ArrayList<String> grabDfpSegmentIdsByGid(String GID) {
        // Gid counterpart of grabDfpSegmentIdsByFid with the same exact match and first-match
        // rule.
        if (!TUtil.isEmpty(GID) && _TAdConfig != null && _TAdConfig.getAdConfig() != null
                && _TAdConfig.getAdConfig().getDfpSegmentIds() != null && _TAdConfig.getAdConfig().getDfpSegmentIds().getGidSegments() != null) {
            for (TDfpSegment dfpSegments: _TAdConfig.getAdConfig().getDfpSegmentIds().getGidSegments()) {
                if (dfpSegments != null && GID.equals(dfpSegments.getId())) {
                    return dfpSegments.getSegmentIds();
                }
            }
        }
        return null;
    }
    /**
     * <pre>
     * Return ad instance for the Rewarded Video ad.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabRewardedVideoAds(TAdParam tAdParam) {
        // Same pattern as grabAfterVideoAds, reading the rewarded-video node, with a cloned main
        // list.
        if (tAdParam != null && tAdParam.getPageClassName() != null && NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                TAdById _TAdById = _TAdConfig.getAdConfig().getRewardVideo();
                if (_TAdById != null) {
                    return (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                }
            }
        }
        return null;
    }
    /**
     * <pre>
     * Return ad instance for the search page ad.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabSearchAds(TAdParam tAdParam) {
        // Same pattern as grabAfterVideoAds, reading the search node.
        if (tAdParam != null && tAdParam.getPageClassName() != null && NWAdManager.IS_AD_ENABLED) {
            if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                TAdById _TAdById = _TAdConfig.getAdConfig().getSearch();
                if (_TAdById != null) {
                    return (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                }
            }
        }
        return null;
    }
    /**
     * grabSplashAds
     *
     * @param tAdParam 參數
     */
    public ArrayList<TAd> grabSplashAds(TAdParam tAdParam) {
        if (tAdParam != null && tAdParam.getPageClassName() != null) {
            // Slot 7 first tries the exit-splash list; if that list is missing or empty, the
            // normal splash lookup below runs instead.
            if (tAdParam.getAdSlot() == 7 && NWAdManager.IS_AD_ENABLED && _TAdConfig != null && _TAdConfig.getAdConfig() != null){ // 離開廣告
                TAdById _TAdById = _TAdConfig.getAdConfig().getExitSplash();
                if (_TAdById != null && _TAdById.getTads() != null && _TAdById.getTads().size() > 0) {
                    return (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                }
            }

            String gid = tAdParam.getGid();
            ArrayList<TAd> adsToReturn;
            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null
                        && TUtil.Null2Str(gid).length() > 0) {
                    // Base splash list, used both as the fallback source and as the result when no
                    // gid entry matches; in that case the configuration's own list is returned
                    // without cloning.
                    adsToReturn = _TAdConfig.getAdConfig().getSplash().getTads();
                    if (!TUtil.isEmpty(gid)) {
                        ArrayList<TAdById> _TAdByIds = _TAdConfig.getAdConfig().getSplash().getSplashGids();
                        if (_TAdByIds != null) {
                            for (int i = 0; i < _TAdByIds.size(); i++) {
                                TAdById _TAdById = _TAdByIds.get(i);
                                // Example: gid "5" matching a splash gid entry gives a clone of
                                // that entry's list, with gaps filled from the base splash list;
                                // the first match ends the search even if its list is null.
                                if (_TAdById != null && gid.equalsIgnoreCase(TUtil.Null2Str(_TAdById.getId()))) {
                                    if (_TAdById.getTads() != null) {
                                        ArrayList<TAd> tmpAdTobeReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                                        fillupMissingInfo(tmpAdTobeReturn, adsToReturn);
                                        adsToReturn = tmpAdTobeReturn;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        adsToReturn = (ArrayList<TAd>) TUtil.deepClone(adsToReturn);
                    }
                } else {
                    return null;
                }

                return adsToReturn;

            }
        }
        return null;
    }
    /**
     * <pre>
     * Return ad instancies by the ad parameters.
     * </pre>
     *
     * @param tAdParam parameters
     */
    public ArrayList<TAd> grabTAds(TAdParam tAdParam) {
        // Returns null when the parameters or the page class are missing; otherwise returns the
        // page's ad list, possibly replaced by the list of a rule that matches the position.
        if (tAdParam != null && tAdParam.getPageClassName() != null) {

            // Computed before the rules so it can be returned unchanged whenever no rule applies.
            ArrayList<TAd> adsToReturn = getTAds(tAdParam);
            // This default is replaced in every branch below, so the default rules are never used
            // for the position matching.
            TRules _TRules = getTRulesDefault();

            if ("HOME_FOCUS".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesHome();
                fillupMissingInfo();
            } else if ("HOME_PERSONALIZE".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesPersonal();
                fillupMissingInfo();
            } else if("VIDEO_CHANNEL".equals(tAdParam.getPageClassName()) || "VIDEO_CHANNEL".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesVideoChannel();
                fillupMissingInfo();
            } else if ("NEWS".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesNews();
                fillupMissingInfo();
            } else if ("HOME_THEMATIC".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesThematic();
                fillupMissingInfo();
            } else if ("THREAD_LIST".equals(tAdParam.getPageClassName()) || "POST_LIST".equals(tAdParam.getPageClassName())) {
                // Thread and post lists prefer the fid rules and use the gid rules only when the
                // fid yields none.
                _TRules = getTRulesFid(tAdParam);

                TRules _TRules2 = getTRulesGid(tAdParam);
                if (_TRules != null) {
                    fillupMissingInfo();
                    fillupMissingInfo();
                } else {
                    // 沒有fid的規則時，改用gid的規則_TRules2
                    _TRules = _TRules2;
                    fillupMissingInfo();
                }
            } else if ("RANK_TOPIC".equals(tAdParam.getPageClassName())) {
                _TRules = getTRulesRanking();
                fillupMissingInfo();
            } else if (NWAdManager.checkPagePlaceUsingMy(tAdParam.getPageClassName())) {
                _TRules = getTRulesMy();
                fillupMissingInfo();
            } else {
                // Page classes without their own rules, such as browser or image viewer, get null
                // rules and so receive the plain getTAds result.
                _TRules = null;
            }

            // Rules without specifics leave the page list as the result.
            if (_TRules == null || _TRules.getSpecifics() == null || _TRules.getSpecifics().size() == 0) {
                return adsToReturn;
            }

            // An index rule counts ads, not positions: with interval 5, position 10 is ad number
            // 2, so a specific with indexes "2,4" matches; position 12 is not a multiple of 5 and
            // matches no index.
            float currentIndex = 0;
            ArrayList<TSpecific> tmpFilterSpecific = new ArrayList<>();
            for (TSpecific _TSpecific : _TRules.getSpecifics()) {
                if (_TSpecific != null && TUtil.isNotEmpty(_TSpecific.getIndexes())) {
                    String indexes = _TSpecific.getIndexes();
                    for (String index : indexes.split(",")) {
                        // Entries that cannot be parsed become -1 and are skipped, so "2,x"
                        // behaves like "2".
                        int ix = NumberUtil.parseInt(index, -1);
                        if (ix != -1) {
                            if ((tAdParam.getPosition() % getAdInterval(tAdParam)) == 0) {
                                currentIndex = tAdParam.getPosition() / (float) getAdInterval(tAdParam);
                                if ((int) currentIndex == ix) {
                                    tmpFilterSpecific.add(_TSpecific);
                                }
                            }
                        }
                    }
                }
                // A specific already matched by index is not checked again by floor, so it is
                // added at most once for that reason.
                if (tmpFilterSpecific.contains(_TSpecific)) {
                    continue;
                }
                // Floors are compared with the raw position, not divided by the interval; floors
                // "3,7" match position 7 whatever the interval is.
                if (_TSpecific != null && TUtil.isNotEmpty(_TSpecific.getFloors())) {
                    String floors = _TSpecific.getFloors();
                    for (String floor : floors.split(",")) {
                        int fl = NumberUtil.parseInt(floor, -1);
                        if (fl != -1) {
                            if (fl == tAdParam.getPosition()) {
                                tmpFilterSpecific.add(_TSpecific);
                            }
                        }
                    }
                }
            }
            // When no specific matches this position the page list is kept.
            if (tmpFilterSpecific.size() == 0) {
                return adsToReturn;
            }

            // 取優先度最高的規則
            TSpecific returnSpecific = null;
            // Highest priority wins; the strict comparison keeps the earliest of equal priorities,
            // and if every priority parses to -1 or lower none is chosen and the page list is
            // kept.
            int priority = -1;
            for (int i = 0; i < tmpFilterSpecific.size(); i++) {
                int _priority = NumberUtil.parseInt(tmpFilterSpecific.get(i).getPriority());
                if (_priority > priority) {
                    priority = _priority;
                    returnSpecific = tmpFilterSpecific.get(i);
                }
            }

            if (returnSpecific == null) {
                        return adsToReturn;
            }

            // Slot 0 takes the specific's main list and slot 1 its child list; any other slot
            // leaves this null.
            ArrayList<TAd> tmpAdTobeReturn = null;
            // 前面plan
            if (tAdParam.getAdSlot() == 0) {
                tmpAdTobeReturn = returnSpecific.getTads();
                // 後面plan
            } else if (tAdParam.getAdSlot() == 1) {
                tmpAdTobeReturn = returnSpecific.getChildAds();
            }
            if (tmpAdTobeReturn != null) {
                // The rules came from a deep-cloning getter, so filling this list changes only the
                // copy.
                fillupMissingInfo(tmpAdTobeReturn, getTAdByIdDefault());
                adsToReturn = tmpAdTobeReturn;
            } else {
                // A matching specific without a list for the slot replaces the page list with
                // null, meaning no ads at this position.
                adsToReturn = null;
            }
            return adsToReturn;

        }
        return null;
    }
    /**
     * <pre>
     * Return ad instance for video page ad
     * </pre>
     *
     * @param tAdParam parameter
     */
    public ArrayList<TAd> grabVideoAds(TAdParam tAdParam) {
        // The base video list is the result and fallback source; a gid selects a per-player
        // override by exact, case-sensitive id.
        if (tAdParam != null && tAdParam.getPageClassName() != null) {
            ArrayList<TAd> adsToReturn = null;
            String gid = tAdParam.getGid();
            if (NWAdManager.IS_AD_ENABLED) {
                if (_TAdConfig != null && _TAdConfig.getAdConfig() != null) {
                    TAdById _TAdById = _TAdConfig.getAdConfig().getVideo();
                    if (_TAdById != null) {
                        adsToReturn = _TAdById.getTads();
                        if (!TUtil.isEmpty(gid)) {
                            ArrayList<TAdById> _TAdByIds = _TAdById.getVideoPlayerGids();
                            for (int i=0; _TAdByIds != null && i<_TAdByIds.size(); i++) {
                                _TAdById = _TAdByIds.get(i);
                                if (_TAdById != null && gid.equals(_TAdById.getId())) {
                                    // The matched override is cloned and its gaps are filled from
                                    // the base list; a gid with no match returns the
                                    // configuration's own base list uncloned.
                                    ArrayList<TAd> tmpAdTobeReturn = (ArrayList<TAd>) TUtil.deepClone(_TAdById.getTads());
                                    fillupMissingInfo(tmpAdTobeReturn, adsToReturn);
                                    adsToReturn = tmpAdTobeReturn;
                                    break;
                                }
                            }
                        } else {
                            // Without a gid the base list is cloned so callers can change it.
                            adsToReturn = (ArrayList<TAd>) TUtil.deepClone(adsToReturn);
                        }
                    }
                }
            }
            return adsToReturn;
        }
        return null;
    }
    /**
     * 根據輸入的fid查找當前的ad config裏的fids節點裏面是否存在該值
     * @param fid_postllist
     * @return 存在返回true，否則返回false
     */
    public final boolean isFidExist(String fid_postllist) {
        // Exact, case-sensitive search of the fid ids; used to decide whether a "_postlist"
        // variant exists before the case-insensitive lookup.
        if (TUtil.isEmpty(fid_postllist)) {
            return false;
        }
        ArrayList<TAdById> fids = _TAdConfig.getAdConfig().getFids();
        if (fids != null) {
            for (int i = 0; i < fids.size(); i++) {
                if (fid_postllist.equals(fids.get(i).getId())) {
                    return true;

                }
            }
        }
        return false;
    }
    /**
     * 根據輸入的gid查找當前的ad config裏的gids節點裏面是否存在該值
     * @param gid_postlist
     * @return 存在返回true，否則返回false
     */
    public final boolean isGidExist (String gid_postlist){
        // Exact, case-sensitive search of the gid ids, the counterpart of isFidExist.
        if (TUtil.isEmpty(gid_postlist)) {
            return false;
        }
        ArrayList<TAdById> gids = _TAdConfig.getAdConfig().getGids();
        if (gids != null) {
            for (int i = 0; i < gids.size(); i++) {
                if (gid_postlist.equals(gids.get(i).getId())) {
                    return true;

                }
            }
        }
        return false;
    }
    /**
     * The incoming adsToReturn is always overwritten, so the result is the fid list when it exists
     * and otherwise the gid list, which may be null.
     */
    public final ArrayList<TAd> makeAdListFromGidFidList(ArrayList<TAd> adsToReturn, ArrayList<TAd> adsFromGid, ArrayList<TAd> adsFromFid) {
        // Because filling only sets missing fields, gid values take precedence over defaults; for
        // example, a fid ad without a key takes the gid ad's key before the default's, and gid
        // entries themselves are not added to the result.
        if (adsFromFid != null) {
            // 1. 先從gid的廣告補充資訊
            fillupMissingInfo(adsFromFid, adsFromGid);
            // 2. 再從預設廣告補充資訊
            fillupMissingInfo(adsFromFid, getTAdByIdDefault());
            // 3. 使用fid的廣告
            adsToReturn = adsFromFid;
        } else {
            // 從預設廣告補充資訊，使用gid的廣告
            fillupMissingInfo(adsFromGid, getTAdByIdDefault());
            adsToReturn = adsFromGid;
        }
        return adsToReturn;
    }
    /**
     * Adds the configuration's own entries, not copies, whose source is a prefix of the given
     * source; for example, "fb_native" matches sources "fb" and "fb_native". adsToBeReturn must be
     * non-null.
     */
    public final void parseAdsBySource(String givenAdSource, ArrayList<TAd> parentAds, ArrayList<TAd> adsToBeReturn) {
        if (parentAds != null) {
            for (TAd ad: parentAds) {
                if (ad != null && givenAdSource.startsWith(ad.getSource())) {
                    adsToBeReturn.add(ad);
                }
            }
        }
    }
    /**
     * Scans only each group's main list, not its child list, using the same prefix rule as
     * parseAdsBySource.
     */
    public final void parseAdsWithIdBySource(String givenAdSource, ArrayList<TAdById> parentAds, ArrayList<TAd> adsToBeReturn) {
        if (parentAds != null) {
            for (int p = 0, N = parentAds.size(); p < N; p++) {
                TAdById parentAd = parentAds.get(p);
                if (parentAd != null && parentAd.getTads() != null) {
                    for (TAd childAd: parentAd.getTads()) {
                        if (childAd != null && givenAdSource.startsWith(childAd.getSource())) {
                            adsToBeReturn.add(childAd);
                        }
                    }
                }

            }
        }
    }
    // 空方法，不做任何事
    public final void fillupMissingInfo() {}
}
