/*
 * Keeps a fixed table of image resource names, picks option lists out of it by name prefix, and
 * renders a Drawable to a PNG file in the app cache or in a folder on external storage. The list
 * methods all go through findImages, which compares the text before each name's first underscore
 * with a category and keeps the matches in table order. Most of the lists put a "none" entry
 * first. findSubCategory and its alias turn a haircut name such as "haircut_afro" into the list of
 * that style's colour variants. The two threaded savers start their own worker thread and return
 * it, so a caller that needs the file must join it first; the 500 by 500 saver runs on the calling
 * thread.
 */
package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds only static members; the arrays are public and not final, so any code that changes an
 * entry changes what every later lookup returns.
 */
public class Utilities {

    /**
     * Fifteen names, tile_1i to tile_15i, the same count as the numbered colour variants each hair
     * style has in images (afro_01 to afro_15, for example).
     */
    public static String[] hairTiles = {"tile_1i", "tile_2i", "tile_3i", "tile_4i", "tile_5i", "tile_6i", "tile_7i", "tile_8i", "tile_9i", "tile_10i", "tile_11i", "tile_12i", "tile_13i", "tile_14i", "tile_15i"};

    /**
     * Twenty-seven names, tile_01 to tile_27, the same count as the numbered colour variants of
     * each body shape in images (classic_01 to classic_27, and likewise fat_ and skinny_).
     */
    public static String[] colorTiles = {"tile_01", "tile_02", "tile_03", "tile_04", "tile_05", "tile_06", "tile_07",
            "tile_08", "tile_09", "tile_10", "tile_11", "tile_12", "tile_13", "tile_14", "tile_15", "tile_16", "tile_17",
            "tile_18", "tile_19", "tile_20", "tile_21", "tile_22", "tile_23", "tile_24", "tile_25", "tile_26", "tile_27"};

    /**
     * Master table that every lookup scans. A name belongs to a category only through the text
     * before its first underscore, so a new image is picked up by adding its name here with the
     * right prefix. Lists come back in this array's order, so moving an entry moves it in the
     * option lists too. Prefixes are compared exactly, so "timg_" names never appear under "img",
     * and "facilhair" must be spelled as it is written here.
     */
    public static String[] images = {"afro_01brown", "afro_02dkbrown", "afro_03black", "afro_04yellow", "afro_05yellow",
            "afro_06velvet", "afro_07softyellow", "afro_08orange", "afro_09lightred", "afro_10white", "afro_11pink",
            "afro_12darkpink", "afro_13blue", "afro_14grey", "afro_15purple", "appicon", "appicon_120x120", "appicon_120x1201",
            "appicon_152x152", "appicon_180x180", "appicon_76x76", "appicon_76x761", "as", "bald_01brown", "bald_02bald_brown",
            "bald_03bald_black", "bald_04yellow", "bald_05yellow", "bald_06velvet", "bald_07offwhite", "bald_08orange", "bald_09bald_red",
            "bald_10white", "bald_11pink", "bald_12dkpink", "bald_13gray", "bald_14blue", "bald_15purple", "blankbg", "bluecircle", "blueclose",
            "bottoms_donated", "bottoms_1toilet", "bottoms_2toilet_paper", "bottoms_3water", "bottoms_4bouquet", "bottoms_5computer",
            "bottoms_6videogame_controller", "bottoms_7flask", "bottoms_8icecream", "bottoms_9wine_red", "bottoms_beer", "bottoms_bowtie",
            "bottoms_coffee", "bottoms_high_heels", "bottoms_iphone_black", "bottoms_iphone_gold", "bottoms_iphone_white",
            "bottoms_martini", "bottoms_mirror", "bottoms_money", "bottoms_pizza", "bottoms_sandwich", "bottoms_sneakers",
            "bottoms_tattoos", "bottoms_tie", "bottoms_tv_remote", "bottoms_weights", "bottoms_wine_rose", "bottoms_wine_white", "bun_01brown",
            "bun_02dkbrown", "bun_03black", "bun_04yellowlt", "bun_05yellow", "bun_06browndk", "bun_07offwhite", "bun_08orange", "bun_09red",
            "bun_10white", "bun_11pinklt", "bun_12pinkdk", "bun_13grey", "bun_14blue", "bun_15purple", "burger", "burgy", "cfact1", "cfact2",
            "cfact3", "cfact4", "cfact5", "cfact6", "cfact7", "check", "checkmark", "checkmark1", "classic_01_classic_default", "classic_02_classic_dark_brown",
            "classic_03_classic_red_brown", "classic_04_classic_light_brown", "classic_05_classic_orange", "classic_06_classic_red", "classic_07_classic_pale_brown",
            "classic_08_classic_pale_orange", "classic_09_classic_peach", "classic_10_classic_white", "classic_11_classic_pale", "classic_12_classic_lilac",
            "classic_13_classic_deep_purple", "classic_14_classic_purple", "classic_15_classic_magenta", "classic_16_classic_dark_blue",
            "classic_17_classic_blue", "classic_18_classic_light_blue", "classic_19_classic_dark_teal", "classic_20_classic_yellow_green",
            "classic_21_classic_lime_green", "classic_22_classic_green", "classic_23_classic_yellow",
            "classic_24_classic_bright_lime_green", "classic_25_classic_mint", "classic_26_classic_pink",
            "classic_27_classic_rainbow", "close", "close2", "comb_01", "comb_02comb_over_brown", "comb_03comb_over_black", "comb_04",
            "comb_05comb_over_yellow", "comb_06", "comb_07", "comb_08comb_over_orange", "comb_09", "comb_10", "comb_11", "comb_12",
            "comb_13", "comb_14", "comb_15", "copied", "create", "create_selected", "crew_01brown", "crew_02dkbrown", "crew_03black",
            "crew_04yellowlt", "crew_05yellow", "crew_06cut_dark_red", "crew_07offwhite", "crew_08orangered", "crew_09reddk",
            "crew_10white", "crew_11pinklt", "crew_12pink", "crew_13crewcut_grey", "crew_14blue", "crew_15crewcut_purple", "curls_01",
            "curls_02long_small_curls_brown", "curls_03", "curls_04", "curls_05long_small_curls_yellow", "curls_06", "curls_07",
            "curls_08long_small_curls_orange", "curls_09", "curls_10", "curls_11", "curls_12", "curls_13", "curls_14", "curls_15",
            "delete", "deletebutton", "donate", "donate_selected", "donatepage", "dread_01", "dread_02dreadlocks_brown", "dread_03dreadlocks_black",
            "dread_04", "dread_05dreadlocks_yellow", "dread_06", "dread_07", "dread_08dreadlocks_orange", "dread_09",
            "dread_10", "dread_11", "dread_12", "dread_13", "dread_14", "dread_15", "emo_01brown", "emo_02emo_brown",
            "emo_03black", "emo_04yellowlt", "emo_05emo_yellow", "emo_06emo_dark_red", "emo_07yellowlt2", "emo_08orange",
            "emo_09red", "emo_10white", "emo_11pinklt", "emo_12dkpink", "emo_13gray", "emo_14blue", "emo_15purple", "eyes_bambie", "eyes_big_angry",
            "eyes_big_sad", "eyes_classic_female", "eyes_classic_female_wink", "eyes_classic", "eyes_classic_wink", "eyes_closed", "eyes_crosseyed",
            "eyes_cry_big", "eyes_cry_small", "eyes_dead", "eyes_drunk", "eyes_eyelashes", "eyes_eyeroll", "eyes_female_annoyed", "eyes_female_sideeye",
            "eyes_female_wink", "eyes_hearteyes", "eyes_humanish", "eyes_makeup", "eyes_sad_closed", "eyes_sideeye", "eyes_sleeping", "eyes_small",
            "eyes_smiling", "eyes_spiral", "eyes_squint", "eyes_surprised", "eyes_tired", "eyes_unicorn", "eyes_wink", "eyes_zombie",
            "facilhair_beard_black", "facilhair_beard_brown", "facilhair_beard_lightbrown", "facilhair_beard_red", "facilhair_beard_yellow", "facilhair_blush",
            "facilhair_chin_beard_black", "facilhair_chin_beard_brown", "facilhair_chin_beard_lightbrown", "facilhair_chin_beard_red", "facilhair_chin_beard_yellow",
            "facilhair_dimples", "facilhair_freckles", "facilhair_goatee_black", "facilhair_goatee_brown", "facilhair_goatee_lightbrown", "facilhair_goatee_red",
            "facilhair_goatee_yellow", "facilhair_handlebar_mustache_black", "facilhair_handlebar_mustache_brown", "facilhair_handlebar_mustache_lightbrown",
            "facilhair_handlebar_mustache_red", "facilhair_handlebar_mustache_yellow", "facilhair_hipster_mustache_black", "facilhair_hipster_mustache_brown",
            "facilhair_hipster_mustache_lightbrown", "facilhair_hipster_mustache_red", "facilhair_hipster_mustache_yellow", "facilhair_straight_mustache_black",
            "facilhair_straight_mustache_brown", "facilhair_straight_mustache_lightbrown", "facilhair_straight_mustache_red", "facilhair_straight_mustache_yellow",
            "facilhair_stubble", "fact1", "fact2", "fact3", "fact4", "fact5", "fact6", "fact7", "fat_01_fat_brown_default", "fat_02_fat_dark_brown",
            "fat_03_fat_red_brown", "fat_04_fat_light_brown", "fat_05_fat_orange", "fat_06_fat_red", "fat_07_fat_pale_brown", "fat_08_fat_pale_orange",
            "fat_09_fat_peach", "fat_10_fat_white", "fat_11_fat_pale", "fat_12_fat_lilac", "fat_13_fat_deep_purple", "fat_14_fat_purple", "fat_15_fat_magenta",
            "fat_16_fat_dark_blue", "fat_17_fat_blue", "fat_18_fat_light_blue", "fat_19_fat_dark_teal", "fat_20_fat_yellow_green", "fat_21_fat_lime_green",
            "fat_22_fat_green", "fat_23_fat_yellow", "fat_24_fat_bright_lime_green", "fat_25_fat_mint", "fat_26_fat_pink", "fat_27_fat_rainbow", "fauxhawk_01brn",
            "fauxhawk_02dkbrown", "fauxhawk_03black", "fauxhawk_04yellow", "fauxhawk_05blonde", "fauxhawk_06fauxhawk_dark_red", "fauxhawk_07offwhite",
            "fauxhawk_08orange", "fauxhawk_09red", "fauxhawk_10white", "fauxhawk_11pink", "fauxhawk_12pink", "fauxhawk_13grey", "fauxhawk_14blue",
            "fauxhawk_15purple", "flat_01", "flat_02_top_brown", "flat_03flat_top_black", "flat_04", "flat_05flat_top_yellow", "flat_06", "flat_07", "flat_08flat_top_orange",
            "flat_09flat_top_red", "flat_10", "flat_11", "flat_12", "flat_13", "flat_14", "flat_15", "gallery_selected", "gallerybutton",
            "glasses_aviator", "glasses_framless", "glasses_lennon", "glasses_monocle", "glasses_square", "glasses_ges", "glasses_cateye",
            "glasses_disguise", "glasses_hipster", "glasses_sun", "globebutton", "gradientbackground", "greencircle", "haircut_smallcurly", "haircut_comb", "haircut_curls", "haircut_dread"
            , "haircut_flat", "haircut_mohawk", "haircut_ones", "haircut_afro", "haircut_bald", "haircut_bun", "haircut_crew", "haircut_emo", "haircut_fauxhawk",
            "haircut_longbangs", "haircut_longcurly", "haircut_longstraight", "haircut_messy", "haircut_neat", "haircut_pigtails", "haircut_ponytail", "haircut_shortcurly", "heropoop",
            "hlogo", "img_angrypoop", "img_babypoo", "img_basicpoop", "img_beerpoop", "img_demonpoop", "img_fartpoop", "img_heropoop", "img_icecream_", "img_intelligentpoop",
            "img_partypoop", "img_pizzapoop", "img_satisfiedpoop", "img_selfiepoop", "img_sickpoop", "img_sombrero2", "img_superhero", "img_toilet", "img_twins2",
            "img_unicorn", "introbg", "introimage", "js", "jslogo", "keyboard", "keyboardinstructions", "lock", "logo", "longbangs_01brownlt", "longbangs_02dkbrown",
            "longbangs_03black", "longbangs_04yellowlt", "longbangs_05yellow", "longbangs_06drkred", "longbangs_07offwhite", "longbangs_08orange",
            "longbangs_09red", "longbangs_10white", "longbangs_11pinklt", "longbangs_12pinkdk", "longbangs_13grey", "longbangs_14long_bangs_blue",
            "longbangs_15purplelt", "longcurly_01brn", "longcurly_02dkbrown", "longcurly_03black", "longcurly_04yellow", "longcurly_05yellow", "longcurly_06brn",
            "longcurly_07yel", "longcurly_08orange", "longcurly_09red", "longcurly_10wht", "longcurly_11pink", "longcurly_12pnk", "longcurly_13gray", "longcurly_14blu",
            "longcurly_15purp", "longstraight_01brn", "longstraight_02dkbrown", "longstraight_03black", "longstraight_04yell", "longstraight_05yellow",
            "longstraight_06long_straight_dark_red", "longstraight_07yell", "longstraight_08orange", "longstraight_09red", "longstraight_10wht", "longstraight_11pnk",
            "longstraight_12pnk", "longstraight_13grey", "longstraight_14blu", "longstraight_15purp", "messy_01brn", "messy_02dkbrown", "messy_03black", "messy_04yel",
            "messy_05yellow", "messy_06brn", "messy_07yel", "messy_08red", "messy_09messy_short_red", "messy_10wht", "messy_11pnk", "messy_12pink",
            "messy_13gray", "messy_14blu", "messy_15purp", "mohawk_01", "mohawk_02mohawk_brown", "mohawk_03mohawk_black", "mohawk_04",
            "mohawk_05mohawk_yellow", "mohawk_06", "mohawk_07", "mohawk_08mohawk_orange", "mohawk_09", "mohawk_10", "mohawk_11", "mohawk_12",
            "mohawk_13", "mohawk_14", "mohawk_15", "mouth_bigfrown", "mouth_braces", "mouth_classic", "mouth_flat", "mouth_frown", "mouth_frowntongue", "mouth_grinningteeth", "mouth_kissy", "mouth_lips",
            "mouth_lipssmiling", "mouth_regular", "mouth_smile", "mouth_smileteeth", "mouth_smirk", "mouth_sneer", "mouth_surprised", "mouth_tiny", "mouth_tonguesmile",
            "mouth_zigzag", "neat_01brn", "neat_02dkbrown", "neat_03black", "neat_04yell", "neat_05yellow", "neat_06red", "neat_07yell", "neat_08orange", "neat_09red", "neat_10wht", "neat_11pnk", "neat_12pnk",
            "neat_13grey", "neat_14blue", "neat_15purp", "nextbutton", "none", "none_selected", "nothing", "ones_01", "ones_02_side_long_brown", "ones_03one_side_long_black",
            "ones_04one_side_long_blonde", "ones_05one_side_long_yellow", "ones_06", "ones_07", "ones_08one_side_long_orange", "ones_09", "ones_10", "ones_11", "ones_12", "ones_13",
            "ones_14", "ones_15", "orangecircle", "ostep1", "ostep2", "ostep3", "ostep4", "ostep5", "pigtails_01brown", "pigtails_02dkbrown", "pigtails_03black", "pigtails_04yel",
            "pigtails_05yellow", "pigtails_06brn", "pigtails_07yel", "pigtails_08red", "pigtails_09red", "pigtails_10wht", "pigtails_11pnk",
            "pigtails_12pink", "pigtails_13gray", "pigtails_14blu", "pigtails_15purp", "plus", "ponytail_01brn", "ponytail_02dkbrown", "ponytail_03black", "ponytail_04yel",
            "ponytail_05yellow", "ponytail_06brn", "ponytail_07yell", "ponytail_08orng", "ponytail_09red", "ponytail_10white", "ponytail_11_lilac",
            "ponytail_12pnk", "ponytail_13ponytail_grey", "ponytail_14blu", "ponytail_15ponytail_purple",
            "previousbutton", "purplecircle", "saved", "selectedtabbackground", "shapes_skinny", "shapes_classic", "shapes_fat", "shortcurly_01brn", "shortcurly_02dkbrown", "shortcurly_03black",
            "shortcurly_04_blonde", "shortcurly_05yellow", "shortcurly_06red", "shortcurly_07yel", "shortcurly_08orng", "shortcurly_09red", "shortcurly_10white",
            "shortcurly_11pnk", "shortcurly_12pnk", "shortcurly_13gr", "shortcurly_14short_curly_blue", "shortcurly_15purp",
            "skinny_01_skinny_default", "skinny_02_skinny_dark_brown", "skinny_03_skinny_red_brown", "skinny_04_skinny_light_brown", "skinny_05_skinny_orange", "skinny_06_skinny_red", "skinny_07_skinny_pale_brown",
            "skinny_08_skinny_pale_orange", "skinny_09_skinny_peach", "skinny_10_skinny_white", "skinny_11_skinny_pale", "skinny_12_skinny_lilac",
            "skinny_13_skinny_deep_purple", "skinny_14_skinny_purple", "skinny_15_skinny_magenta", "skinny_16_skinny_dark_blue",
            "skinny_17_skinny_blue", "skinny_18_skinny_light_blue", "skinny_19_skinny_dark_teal", "skinny_20_skinny_yellow_green",
            "skinny_21_skinny_lime_green", "skinny_22_skinny_green", "skinny_23_skinny_yellow", "skinny_24_skinny_bright_lime_green",
            "skinny_25_skinny_mint", "skinny_26_skinny_pink", "skinny_27_skinny_rainbow",
            "smallcurly_01_lightbrown", "smallcurly_02short_small_curly_brown", "smallcurly_03short_small_curly_black", "smallcurly_04short_small_curly_blonde",
            "smallcurly_05short_small_curly_yellow", "smallcurly_06short_small_curly_dark_red",
            "smallcurly_07short_small_curly_bleach",
            "smallcurly_08short_small_curly_orange", "smallcurly_09short_small_curly_red", "smallcurly_10short_small_curly_white", "smallcurly_11short_small_curly_lilac",
            "smallcurly_12short_small_curly_pink", "smallcurly_13short_small_curly_grey",
            "smallcurly_14short_small_curly_blue", "smallcurly_15short_small_curly_purple", "speechbubble", "ss", "standard_poo", "star",
            "step1", "step2", "step3", "step4", "step5", "thepub", "tile_01", "tile_02", "tile_03", "tile_04", "tile_05", "tile_06", "tile_07", "tile_08", "tile_09",
            "tile_10", "tile_10i", "tile_11", "tile_11i", "tile_12", "tile_12i", "tile_13", "tile_13i", "tile_14",
            "tile_14i", "tile_15", "tile_15i", "tile_16", "tile_17", "tile_18", "tile_19", "tile_1i", "tile_20", "tile_21", "tile_22", "tile_23", "tile_24", "tile_25",
            "tile_26", "tile_2i", "tile_3i", "tile_4i", "tile_5i", "tile_6i", "tile_7i", "tile_8i", "tile_9i", "timg_angrypoop", "timg_babypoo", "timg_basicpoop", "timg_beerpoop",
            "timg_demonpoop", "timg_fartpoop", "timg_heropoop", "timg_icecream_", "timg_intelligentpoop", "timg_partypoop",
            "timg_pizzapoop", "timg_satisfiedpoop", "timg_selfiepoop", "timg_sickpoop", "timg_sombrero2",
            "timg_superhero", "timg_toilet", "timg_twins2", "timg_unicorn", "tops_1balloon", "tops_2baseball_hat", "tops_3cowboy_hat", "tops_4crown",
            "tops_backwards_hat", "tops_big_heart", "tops_bow", "tops_cat_ears", "tops_corn",
            "tops_ezzz", "tops_flames", "tops_halo", "tops_headphones", "tops_little_hearts", "tops_party_hat", "tops_porkpie_hat", "tops_sombrero", "tops_stink_lines",
            "tops_sweatband", "tops_unicorn", "tops_zangry_eyebrows_black", "tops_zangry_eyebrows_brown", "tops_zangry_eyebrows_lightbrown", "tops_zangry_eyebrows_red",
            "tops_zangry_eyebrows_yellow", "tops_zbushy_eyebrows_black", "tops_zbushy_eyebrows_brown", "tops_zbushy_eyebrows_lightbrown", "tops_zbushy_eyebrows_red",
            "tops_zbushy_eyebrows_yellow", "tops_zevil_eyebrows_black", "tops_zevil_eyebrows_brown", "tops_zevil_eyebrows_lightbrown", "tops_zevil_eyebrows_red",
            "tops_zevil_eyebrows_yellow", "tops_zneutral_eyebrows_black", "tops_zneutral_eyebrows_brown", "tops_zneutral_eyebrows_lightbrown", "tops_zneutral_eyebrows_red",
            "tops_zneutral_eyebrows_yellow", "tops_zquestioning_eyebrows_black", "tops_zquestioning_eyebrows_brown", "tops_zquestioning_eyebrows_lightbrown",
            "tops_zquestioning_eyebrows_red", "tops_zquestioning_eyebrows_yellow", "tops_zsad_eyebrows_black", "tops_zsad_eyebrows_brown", "tops_zsad_eyebrows_lightbrown",
            "tops_zsad_eyebrows_red", "tops_zsad_eyebrows_yellow", "tops_zsurprised_eyebrows_black", "tops_zsurprised_eyebrows_brown", "tops_zsurprised_eyebrows_lightbrown",
            "tops_zsurprised_eyebrows_red", "tops_zsurprised_eyebrows_yellow", "tops_zthin_eyebrows_black", "tops_zthin_eyebrows_brown", "tops_zthin_eyebrows_lightbrown",
            "tops_zthin_eyebrows_red", "tops_zthin_eyebrows_yellow", "wateraid", "wateraidlogo", "waterlogo", "watermark"};

    // Collects the image names whose prefix before the first underscore equals the given category
    public static ArrayList findImages(String cat){
        // Worked example: for cat "glasses" the name "glasses_aviator" yields the prefix "glasses"
        // and is kept, while "eyes_bambie" yields "eyes" and is skipped. A null cat never matches,
        // since String.equals returns false for null. Both a null and an unknown category give an
        // empty list, not null.
        ArrayList<String> array = new ArrayList<>();
        for(String imageString : images){
            int stringLength = imageString.length();
            // The prefix is rebuilt one character at a time and starts fresh for each name, so
            // nothing carries over from one name to the next.
            String letters = "";
            for(int i = 0; i < stringLength - 1; i++){
                // Stopping at the first underscore means later underscores don't matter:
                // "classic_01_classic_default" still yields "classic".
                if(imageString.charAt(i) == '_'){
                    break;
                }
                letters = letters + imageString.substring(i, i+1);
            }
            // The match is exact and case-sensitive, so "mouth" matches "mouth_smile" but "mouths"
            // would match nothing.
            if(letters.equals(cat)){
                array.add(imageString);
            }
        }
        // Every element is a String, but the declared return type is a raw ArrayList, so callers
        // get unparameterised elements.
        return array;
    }

    /**
     * Eye options with "none" at index 0, so each eye image sits one position later here than it
     * does among the eyes_ names alone.
     */
    public static ArrayList eyes(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("eyes"));
        return list;
    }

    /**
     * Unlike the other option lists, this one has no "none" entry. It holds the three shapes_
     * names in table order: shapes_skinny, shapes_classic, shapes_fat.
     */
    public static ArrayList shapes(){
        ArrayList<String> list = new ArrayList<>();
        list.addAll(findImages("shapes"));
        return list;
    }

    /**
     * Glasses options: "none" first, then the glasses_ names in table order, from glasses_aviator
     * to glasses_sun.
     */
    public static ArrayList glasses(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("glasses"));
        return list;
    }

    /**
     * Mouth options under the singular prefix "mouth", with "none" first.
     */
    public static ArrayList mouths(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("mouth"));
        return list;
    }

    /**
     * Face extras under the prefix "facilhair", after a leading "none". Besides beards and
     * mustaches, this also picks up facilhair_blush, facilhair_dimples, facilhair_freckles and
     * facilhair_stubble.
     */
    public static ArrayList faceStuff(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("facilhair"));
        return list;
    }

    /**
     * Haircut styles such as "haircut_afro", with "none" first; each entry is a key that
     * findSubCategory turns into that style's colours.
     */
    public static ArrayList haircuts(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("haircut"));
        return list;
    }

    /**
     * Hats and other top items, with "none" first. The eyebrow images also use the prefix "tops"
     * (names like "tops_zsad_eyebrows_black"), so they land in this list after the other tops_
     * names.
     */
    public static ArrayList tops(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("tops"));
        return list;
    }

    /**
     * Items for the lower part of the figure, under the prefix "bottoms", with "none" first.
     */
    public static ArrayList bottoms(){
        ArrayList<String> list = new ArrayList<>();
        list.add("none");
        list.addAll(findImages("bottoms"));
        return list;
    }

    /**
     * Takes a bare style prefix, not a full haircut name: "afro" yields the fifteen afro_
     * variants. "haircut_afro" yields an empty list, because the text before a name's first
     * underscore can never contain an underscore. No "none" entry is added.
     */
    public static ArrayList hairColors(String chosenHaircut){
        return findImages(chosenHaircut);
    }

    // Looks up the images of the category named after the first underscore, e.g. "haircut_afro" -> "afro"
    public static ArrayList findSubCategory(String category){
        // Worked example: "haircut_longbangs" has its first underscore at index 7, so letters
        // becomes "longbangs" and the result is the fifteen longbangs_ variants. Everything after
        // the first underscore is kept, so "a_b_c" would look up "b_c", which no prefix can equal.
        int stringLength = category.length();
        String letters = "";
        for(int i = 0; i < stringLength - 1; i++){
            if(category.charAt(i) == '_'){
                letters = category.substring(i+1, stringLength);
                // The break keeps the split at the first underscore; without it, a later
                // underscore would overwrite letters with a shorter suffix.
                break;
            }
        }
        // No "none" entry is added here, unlike in the top-level option lists.
        return findImages(letters);
    }

    /**
     * Alias of findSubCategory: "haircut_bun" gives the bun_ colour list.
     */
    public static ArrayList findHaircutString(String haircutString){
        return findSubCategory(haircutString);
    }

    /**
     * Starts the render and write at once on a new thread and returns that thread. Callers that
     * read the cached file must join it first, since until run ends the file may not exist or may
     * be half written. The file is fileName plus "pic.jpg" in the app cache directory and replaces
     * any earlier one; for fileName "a" it is "apic.jpg".
     */
    public static Thread saveImageToCache(final String fileName, final Drawable image, final Context context){
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // The intrinsic size fixes the output size. A drawable that reports -1 (no
                // intrinsic size) makes createBitmap throw IllegalArgumentException, which goes
                // uncaught on this worker thread.
                int width = image.getIntrinsicWidth();
                int height = image.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Sizes the drawable to fill the bitmap. This changes the bounds of the Drawable
                // object the caller passed in, and does so on a different thread from the caller.
                image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawColor(Color.TRANSPARENT);
                image.draw(canvas);
                File cacheDir = context.getCacheDir();
                File f = new File(cacheDir, fileName+"pic.jpg");

                try {
                    // With append set to false, an earlier file of the same name is truncated.
                    FileOutputStream out = new FileOutputStream(f, false);
                    // PNG keeps the alpha of the ARGB_8888 bitmap, so transparent areas stay
                    // transparent in the file.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, out);
                    out.flush();
                    out.close();

                    Log.i("message", "new temp cache file created in: " + f.getAbsolutePath());
                    // The bitmap is freed only after a successful write. On an exception, the
                    // catch blocks just print the stack trace and the thread ends with no signal
                    // to the caller.
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        Thread saveImageToCache = new Thread(r);
        // Maximum priority is only a hint to the scheduler; it does not make the write finish
        // before start returns.
        saveImageToCache.setPriority(Thread.MAX_PRIORITY);
        saveImageToCache.start();
        return saveImageToCache;
    }

    /**
     * Same rendering as saveImageToCache, but the PNG goes to a My_WaterAid_Emojis folder at the
     * root of external storage. It is named "emoji" + imageNumber + "pic.png", e.g.
     * "emoji7pic.png" for "7", and a later save with the same number overwrites the earlier file.
     */
    public static Thread saveImageToFilesDir(final String imageNumber, final Drawable image, final Context ctx){
        Runnable r = new Runnable() {
            @Override
            public void run() {

                int width = image.getIntrinsicWidth();
                int height = image.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawColor(Color.TRANSPARENT);
                image.draw(canvas);
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/My_WaterAid_Emojis");
                // mkdirs returns false when the folder already exists. The result is ignored, and
                // any failure to create the folder shows up as a FileNotFoundException below.
                myDir.mkdirs();
                File f = new File(myDir, "emoji" + imageNumber+"pic.png");
                // Logged before the write, so the message appears even when opening or writing the
                // file then fails.
                Log.i("message", "new permanent file created in: " + f.getAbsolutePath());

                try {
                    FileOutputStream out = new FileOutputStream(f, false);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, out);
                    out.flush();
                    out.close();

                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        // Returned already started; join it before reading or sharing the saved file.
        Thread saveImageToFilesDir = new Thread(r);
        saveImageToFilesDir.setPriority(Thread.MAX_PRIORITY);
        saveImageToFilesDir.start();
        return saveImageToFilesDir;
    }

    /**
     * Runs entirely on the calling thread, so on the main thread it blocks until the PNG is
     * written. The output is always 500 by 500 pixels, and the drawable is stretched to that
     * square whatever its own aspect ratio. It writes to the same path as saveImageToFilesDir for
     * the same imageNumber.
     */
    public static void saveImageToFilesDirAt500By500(String imageNumber, Drawable image, Context ctx){
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        // This intrinsic-size bitmap stays blank; it only serves as the source that
        // createScaledBitmap turns into the 500 by 500 bitmap drawn on below. It still throws if
        // the drawable has no intrinsic size.
        Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, 500, 500, false);
        Canvas canvas = new Canvas(bitmap);
        // Bounds of 500 by 500 scale the drawable to the new bitmap rather than to its intrinsic
        // size.
        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawColor(Color.TRANSPARENT);
        image.draw(canvas);
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/My_WaterAid_Emojis");
        // File.delete removes a directory only when it is empty, so earlier saved emojis keep the
        // folder in place. mkdirs then recreates the folder if it was removed or never existed.
        myDir.delete();
        myDir.mkdirs();
        File f = new File(myDir, "emoji" + imageNumber + "pic.png");
        Log.i("message", "new permanent file created in: " + f.getAbsolutePath());

        try {
            // Replaces any earlier file for this number.
            FileOutputStream out = new FileOutputStream(f, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, out);
            out.flush();
            out.close();

            // Recycling happens only on the success path. Exceptions are printed and not rethrown,
            // so the caller gets no sign of failure.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
