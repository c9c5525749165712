/*
 * Holds the fixed set of emoticons as one shared list of token and asset-path pairs, filled once
 * by a static block when the class is first initialised. Each EmotionItem pairs a text token of
 * the form {:10_NNN:} with a PNG under the emotions/ asset folder. That is the kind of relative
 * path EmotionSpan opens through the AssetManager. List order is insertion order, and the static
 * block adds 100 entries. The numbers in the tokens do not follow the file numbers, so neither
 * value can be computed from the other or from the list index. Any lookup has to go through the
 * list itself.
 */
package com.braleno.garvovia.util.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情注册表
 * 管理所有可用的表情
 */
public class EmotionRegistry {

    /**
     * Public, static and shared by every caller, so all code sees the same entries in the same
     * order. Position in this list is the only ordering the registry gives; nothing sorts or
     * indexes it by token.
     */
    public static final List<EmotionItem> EMOTIONS = new ArrayList<>();

    static {
        // Index 0 maps token {:10_924:} to _001.png, and the entries run in asset-file order from
        // here. The token numbers jump around, which is why a token cannot be turned into a file
        // name by arithmetic.
        EMOTIONS.add(new EmotionItem("{:10_924:}", "emotions/_001.png"));
        EMOTIONS.add(new EmotionItem("{:10_888:}", "emotions/_002.png"));
        EMOTIONS.add(new EmotionItem("{:10_901:}", "emotions/_003.png"));
        EMOTIONS.add(new EmotionItem("{:10_928:}", "emotions/_004.png"));
        EMOTIONS.add(new EmotionItem("{:10_871:}", "emotions/_005.png"));
        EMOTIONS.add(new EmotionItem("{:10_868:}", "emotions/_006.png"));
        EMOTIONS.add(new EmotionItem("{:10_919:}", "emotions/_007.png"));
        EMOTIONS.add(new EmotionItem("{:10_938:}", "emotions/_008.png"));
        EMOTIONS.add(new EmotionItem("{:10_897:}", "emotions/_009.png"));
        EMOTIONS.add(new EmotionItem("{:10_937:}", "emotions/_010.png"));
        EMOTIONS.add(new EmotionItem("{:10_942:}", "emotions/_011.png"));
        EMOTIONS.add(new EmotionItem("{:10_908:}", "emotions/_012.png"));
        EMOTIONS.add(new EmotionItem("{:10_862:}", "emotions/_013.png"));
        EMOTIONS.add(new EmotionItem("{:10_884:}", "emotions/_014.png"));
        EMOTIONS.add(new EmotionItem("{:10_921:}", "emotions/_015.png"));
        EMOTIONS.add(new EmotionItem("{:10_931:}", "emotions/_016.png"));
        EMOTIONS.add(new EmotionItem("{:10_872:}", "emotions/_017.png"));
        EMOTIONS.add(new EmotionItem("{:10_947:}", "emotions/_018.png"));
        EMOTIONS.add(new EmotionItem("{:10_879:}", "emotions/_019.png"));
        EMOTIONS.add(new EmotionItem("{:10_918:}", "emotions/_020.png"));
        EMOTIONS.add(new EmotionItem("{:10_953:}", "emotions/_021.png"));
        EMOTIONS.add(new EmotionItem("{:10_902:}", "emotions/_022.png"));
        EMOTIONS.add(new EmotionItem("{:10_935:}", "emotions/_023.png"));
        EMOTIONS.add(new EmotionItem("{:10_922:}", "emotions/_024.png"));
        EMOTIONS.add(new EmotionItem("{:10_952:}", "emotions/_025.png"));
        EMOTIONS.add(new EmotionItem("{:10_943:}", "emotions/_026.png"));
        EMOTIONS.add(new EmotionItem("{:10_876:}", "emotions/_027.png"));
        EMOTIONS.add(new EmotionItem("{:10_920:}", "emotions/_028.png"));
        EMOTIONS.add(new EmotionItem("{:10_892:}", "emotions/_029.png"));
        EMOTIONS.add(new EmotionItem("{:10_915:}", "emotions/_030.png"));
        EMOTIONS.add(new EmotionItem("{:10_895:}", "emotions/_031.png"));
        EMOTIONS.add(new EmotionItem("{:10_930:}", "emotions/_032.png"));
        EMOTIONS.add(new EmotionItem("{:10_950:}", "emotions/_033.png"));
        EMOTIONS.add(new EmotionItem("{:10_878:}", "emotions/_034.png"));
        EMOTIONS.add(new EmotionItem("{:10_933:}", "emotions/_035.png"));
        EMOTIONS.add(new EmotionItem("{:10_917:}", "emotions/_036.png"));
        EMOTIONS.add(new EmotionItem("{:10_904:}", "emotions/_037.png"));
        EMOTIONS.add(new EmotionItem("{:10_889:}", "emotions/_038.png"));
        // Index 38 is _039.png, the last entry whose list index is exactly one less than its file
        // number.
        EMOTIONS.add(new EmotionItem("{:10_940:}", "emotions/_039.png"));


        // Asset numbering skips _040 here, so from this entry on the file number is two more than
        // the list index. Index 39 holds _041.png, and a change that assumed index plus one would
        // load the wrong picture.
        EMOTIONS.add(new EmotionItem("{:10_916:}", "emotions/_041.png"));
        EMOTIONS.add(new EmotionItem("{:10_914:}", "emotions/_042.png"));
        EMOTIONS.add(new EmotionItem("{:10_896:}", "emotions/_043.png"));
        EMOTIONS.add(new EmotionItem("{:10_926:}", "emotions/_044.png"));
        EMOTIONS.add(new EmotionItem("{:10_911:}", "emotions/_045.png"));
        EMOTIONS.add(new EmotionItem("{:10_910:}", "emotions/_046.png"));
        EMOTIONS.add(new EmotionItem("{:10_873:}", "emotions/_047.png"));
        EMOTIONS.add(new EmotionItem("{:10_960:}", "emotions/_048.png"));
        EMOTIONS.add(new EmotionItem("{:10_866:}", "emotions/_049.png"));
        EMOTIONS.add(new EmotionItem("{:10_945:}", "emotions/_050.png"));
        EMOTIONS.add(new EmotionItem("{:10_948:}", "emotions/_051.png"));
        EMOTIONS.add(new EmotionItem("{:10_958:}", "emotions/_052.png"));
        EMOTIONS.add(new EmotionItem("{:10_957:}", "emotions/_053.png"));
        EMOTIONS.add(new EmotionItem("{:10_898:}", "emotions/_054.png"));
        EMOTIONS.add(new EmotionItem("{:10_909:}", "emotions/_055.png"));
        EMOTIONS.add(new EmotionItem("{:10_865:}", "emotions/_056.png"));
        EMOTIONS.add(new EmotionItem("{:10_944:}", "emotions/_057.png"));
        EMOTIONS.add(new EmotionItem("{:10_934:}", "emotions/_058.png"));
        EMOTIONS.add(new EmotionItem("{:10_885:}", "emotions/_059.png"));
        EMOTIONS.add(new EmotionItem("{:10_887:}", "emotions/_060.png"));
        EMOTIONS.add(new EmotionItem("{:10_932:}", "emotions/_061.png"));
        EMOTIONS.add(new EmotionItem("{:10_936:}", "emotions/_062.png"));
        EMOTIONS.add(new EmotionItem("{:10_941:}", "emotions/_063.png"));
        EMOTIONS.add(new EmotionItem("{:10_955:}", "emotions/_064.png"));
        EMOTIONS.add(new EmotionItem("{:10_894:}", "emotions/_065.png"));
        EMOTIONS.add(new EmotionItem("{:10_875:}", "emotions/_066.png"));
        EMOTIONS.add(new EmotionItem("{:10_905:}", "emotions/_067.png"));
        EMOTIONS.add(new EmotionItem("{:10_863:}", "emotions/_068.png"));
        EMOTIONS.add(new EmotionItem("{:10_874:}", "emotions/_069.png"));
        EMOTIONS.add(new EmotionItem("{:10_867:}", "emotions/_070.png"));
        EMOTIONS.add(new EmotionItem("{:10_959:}", "emotions/_071.png"));
        EMOTIONS.add(new EmotionItem("{:10_891:}", "emotions/_072.png"));
        EMOTIONS.add(new EmotionItem("{:10_961:}", "emotions/_073.png"));
        EMOTIONS.add(new EmotionItem("{:10_882:}", "emotions/_074.png"));
        EMOTIONS.add(new EmotionItem("{:10_886:}", "emotions/_075.png"));
        // Index 74 is _076.png, which closes the second run of entries.
        EMOTIONS.add(new EmotionItem("{:10_893:}", "emotions/_076.png"));

        // File numbering skips again, this time past _077. Index 75 holds _078.png, so from here
        // the file number is three more than the list index, up to index 99 holding _102.png.
        EMOTIONS.add(new EmotionItem("{:10_877:}", "emotions/_078.png"));
        EMOTIONS.add(new EmotionItem("{:10_946:}", "emotions/_079.png"));
        EMOTIONS.add(new EmotionItem("{:10_881:}", "emotions/_080.png"));
        EMOTIONS.add(new EmotionItem("{:10_883:}", "emotions/_081.png"));
        EMOTIONS.add(new EmotionItem("{:10_869:}", "emotions/_082.png"));
        EMOTIONS.add(new EmotionItem("{:10_880:}", "emotions/_083.png"));
        EMOTIONS.add(new EmotionItem("{:10_890:}", "emotions/_084.png"));
        EMOTIONS.add(new EmotionItem("{:10_907:}", "emotions/_085.png"));
        EMOTIONS.add(new EmotionItem("{:10_906:}", "emotions/_086.png"));
        EMOTIONS.add(new EmotionItem("{:10_903:}", "emotions/_087.png"));
        EMOTIONS.add(new EmotionItem("{:10_951:}", "emotions/_088.png"));
        EMOTIONS.add(new EmotionItem("{:10_929:}", "emotions/_089.png"));
        EMOTIONS.add(new EmotionItem("{:10_949:}", "emotions/_090.png"));
        EMOTIONS.add(new EmotionItem("{:10_923:}", "emotions/_091.png"));
        EMOTIONS.add(new EmotionItem("{:10_864:}", "emotions/_092.png"));
        EMOTIONS.add(new EmotionItem("{:10_912:}", "emotions/_093.png"));
        EMOTIONS.add(new EmotionItem("{:10_954:}", "emotions/_094.png"));
        EMOTIONS.add(new EmotionItem("{:10_925:}", "emotions/_095.png"));
        EMOTIONS.add(new EmotionItem("{:10_899:}", "emotions/_096.png"));
        EMOTIONS.add(new EmotionItem("{:10_870:}", "emotions/_097.png"));
        EMOTIONS.add(new EmotionItem("{:10_927:}", "emotions/_098.png"));
        EMOTIONS.add(new EmotionItem("{:10_939:}", "emotions/_099.png"));
        EMOTIONS.add(new EmotionItem("{:10_956:}", "emotions/_100.png"));
        EMOTIONS.add(new EmotionItem("{:10_900:}", "emotions/_101.png"));
        // Last of the 100 entries. Entries added below it would get index 100 onward, and nothing
        // stops a token or path from being repeated.
        EMOTIONS.add(new EmotionItem("{:10_913:}", "emotions/_102.png"));

    }

    /**
     * The private constructor means the class is only used through the static list and is never
     * instantiated.
     */
    private EmotionRegistry() { }

}
