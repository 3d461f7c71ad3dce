/*
 * Turns texts that hold emoji characters into spans drawn with the app's drawables, and fills the
 * emoji picker. fncoPatron builds, once, a single regex over every key together with the map from
 * each key to its drawable name. fncsEmojis rewrites each match as an img tag and lets Html draw
 * it. The picker pairs a GridView with a TabHost: prcTab shows the favourites, one of the five
 * categories, or an empty grid. A tap in the grid writes a key into an EditText, and a long tap
 * stores the key in the favourites string in preferences.
 */
package com.ralrezo.whatsapp.floating.statics;

import android.content.Context;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.GridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emojis: five categories, each its drawables (_R) and their Unicode keys (_KEY) in the same
 * order. A text keeps an emoji as its key; fncsEmojis shows the keys as their drawables. The
 * favourites are kept in preferences, in the order they were added.
 */
public class Emoji {

	/**
	 * Drawables of the smileys and people category, in the same order as their keys in
	 * EMOJI_SMILE_KEY. Both arrays hold 189 entries, and index i of one belongs to index i of the
	 * other.
	 */
	public static final Integer[] EMOJI_SMILE_R = {
			R.drawable.smiley_01, R.drawable.smiley_02, R.drawable.smiley_03, R.drawable.smiley_04, R.drawable.smiley_05, R.drawable.smiley_06, R.drawable.smiley_07, R.drawable.smiley_08,
			R.drawable.smiley_09, R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16,
			R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19, R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24,
			R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27, R.drawable.smiley_28, R.drawable.smiley_29, R.drawable.smiley_30, R.drawable.smiley_31, R.drawable.smiley_32,
			R.drawable.smiley_33, R.drawable.smiley_34, R.drawable.smiley_35, R.drawable.smiley_36, R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39, R.drawable.smiley_40,
			R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43, R.drawable.smiley_44, R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47, R.drawable.smiley_48,
			R.drawable.smiley_49, R.drawable.smiley_50, R.drawable.smiley_51, R.drawable.smiley_52, R.drawable.smiley_53, R.drawable.smiley_54, R.drawable.smiley_55, R.drawable.smiley_56,
			R.drawable.smiley_57, R.drawable.smiley_58, R.drawable.smiley_59, R.drawable.smiley_60, R.drawable.smiley_61, R.drawable.smiley_62, R.drawable.smiley_63, R.drawable.smiley_64,
			R.drawable.smiley_65, R.drawable.smiley_66, R.drawable.smiley_67, R.drawable.smiley_68, R.drawable.smiley_69, R.drawable.smiley_70, R.drawable.smiley_71, R.drawable.smiley_72,
			R.drawable.smiley_73, R.drawable.smiley_74, R.drawable.smiley_75, R.drawable.smiley_76, R.drawable.smiley_77, R.drawable.smiley_78, R.drawable.smiley_79, R.drawable.smiley_80,
			R.drawable.smiley_81, R.drawable.smiley_82, R.drawable.smiley_83, R.drawable.smiley_84, R.drawable.smiley_85, R.drawable.smiley_86, R.drawable.smiley_87, R.drawable.smiley_88,
			R.drawable.smiley_89, R.drawable.smiley_90, R.drawable.smiley_91, R.drawable.smiley_92, R.drawable.smiley_93, R.drawable.smiley_94, R.drawable.smiley_95, R.drawable.smiley_96,
			R.drawable.smiley_97, R.drawable.smiley_98, R.drawable.smiley_99, R.drawable.smiley_100, R.drawable.smiley_101, R.drawable.smiley_102, R.drawable.smiley_103, R.drawable.smiley_104,
			R.drawable.smiley_105, R.drawable.smiley_106, R.drawable.smiley_107, R.drawable.smiley_108, R.drawable.smiley_109, R.drawable.smiley_110, R.drawable.smiley_111, R.drawable.smiley_112,
			R.drawable.smiley_113, R.drawable.smiley_114, R.drawable.smiley_115, R.drawable.smiley_116, R.drawable.smiley_117, R.drawable.smiley_118, R.drawable.smiley_119, R.drawable.smiley_120,
			R.drawable.smiley_121, R.drawable.smiley_122, R.drawable.smiley_123, R.drawable.smiley_124, R.drawable.smiley_125, R.drawable.smiley_126, R.drawable.smiley_127, R.drawable.smiley_128,
			R.drawable.smiley_129, R.drawable.smiley_130, R.drawable.smiley_131, R.drawable.smiley_132, R.drawable.smiley_133, R.drawable.smiley_134, R.drawable.smiley_135, R.drawable.smiley_136,
			R.drawable.smiley_137, R.drawable.smiley_138, R.drawable.smiley_139, R.drawable.smiley_140, R.drawable.smiley_141, R.drawable.smiley_142, R.drawable.smiley_143, R.drawable.smiley_144,
			R.drawable.smiley_145, R.drawable.smiley_146, R.drawable.smiley_147, R.drawable.smiley_148, R.drawable.smiley_149, R.drawable.smiley_150, R.drawable.smiley_151, R.drawable.smiley_152,
			R.drawable.smiley_153, R.drawable.smiley_154, R.drawable.smiley_155, R.drawable.smiley_156, R.drawable.smiley_157, R.drawable.smiley_158, R.drawable.smiley_159, R.drawable.smiley_160,
			R.drawable.smiley_161, R.drawable.smiley_162, R.drawable.smiley_163, R.drawable.smiley_164, R.drawable.smiley_165, R.drawable.smiley_166, R.drawable.smiley_167, R.drawable.smiley_168,
			R.drawable.smiley_169, R.drawable.smiley_170, R.drawable.smiley_171, R.drawable.smiley_172, R.drawable.smiley_173, R.drawable.smiley_174, R.drawable.smiley_175, R.drawable.smiley_176,
			R.drawable.smiley_177, R.drawable.smiley_178, R.drawable.smiley_179, R.drawable.smiley_180, R.drawable.smiley_181, R.drawable.smiley_182, R.drawable.smiley_183, R.drawable.smiley_184,
			R.drawable.smiley_185, R.drawable.smiley_186, R.drawable.smiley_187, R.drawable.smiley_188, R.drawable.smiley_189,
	};
	/**
	 * Keys for those drawables. Some end in U+FE0F, which is stripped wherever a key is matched
	 * against a text, so a text with or without it shows the same drawable. A tap in the grid
	 * appends exactly this string, U+FE0F included.
	 */
	public static final String[] EMOJI_SMILE_KEY = {
			"😀", "😃", "😄", "😁", "😆", "😅", "😂", "🙂", "🙃", "😉", "😊", "😇", "😍", "😘", "😗", "☺️",
			"😚", "😙", "😋", "😛", "😜", "😝", "🤑", "🤗", "🤔", "🤐", "😐", "😑", "😶", "😏", "😒", "🙄",
			"😬", "😌", "😔", "😪", "😴", "😷", "🤒", "🤕", "😵", "😎", "🤓", "😕", "😟", "🙁", "☹️", "😮",
			"😯", "😲", "😳", "😦", "😧", "😨", "😰", "😥", "😢", "😭", "😱", "😖", "😣", "😞", "😓", "😩",
			"😫", "😤", "😡", "😠", "😈", "👿", "💀", "💩", "👹", "👺", "👻", "👽", "👾", "😺", "😸", "😹",
			"😻", "😼", "😽", "🙀", "😿", "😾", "🙈", "🙉", "🙊", "💌", "💘", "💝", "💖", "💗", "💓", "💞",
			"💕", "💟", "💔", "❤️", "💛", "💚", "💙", "💜", "💋", "💯", "💢", "💥", "💫", "💦", "💨", "🕳️",
			"💬", "🗯️", "💤", "👋", "🖐️", "✋", "👌", "✌️", "👈", "👉", "👆", "👇", "☝️", "👍", "👎", "✊",
			"👊", "👏", "🙌", "👐", "🙏", "✍️", "💅", "💪", "👂", "👃", "👀", "👁️", "👅", "👄", "👶", "👦",
			"👧", "👱", "👨", "👩", "👴", "👵", "🙍", "🙎", "🙅", "🙆", "💁", "🙋", "🙇", "👮", "🕵️", "💂",
			"👷", "👸", "👳", "👲", "👰", "👼", "🎅", "💆", "💇", "🚶", "🏃", "💃", "🕴️", "👯", "⛷️", "🏂",
			"🏌️", "🏄", "🏊", "⛹️", "🏋️", "🛀", "👫", "💏", "💑", "👪", "🗣️", "👤", "👣",
	};

	/**
	 * Nature category: 116 drawables, paired by index with EMOJI_NATUR_KEY.
	 */
	public static final Integer[] EMOJI_NATUR_R = {
			R.drawable.natur_01, R.drawable.natur_02, R.drawable.natur_03, R.drawable.natur_04, R.drawable.natur_05, R.drawable.natur_06, R.drawable.natur_07, R.drawable.natur_08,
			R.drawable.natur_09, R.drawable.natur_10, R.drawable.natur_11, R.drawable.natur_12, R.drawable.natur_13, R.drawable.natur_14, R.drawable.natur_15, R.drawable.natur_16,
			R.drawable.natur_17, R.drawable.natur_18, R.drawable.natur_19, R.drawable.natur_20, R.drawable.natur_21, R.drawable.natur_22, R.drawable.natur_23, R.drawable.natur_24,
			R.drawable.natur_25, R.drawable.natur_26, R.drawable.natur_27, R.drawable.natur_28, R.drawable.natur_29, R.drawable.natur_30, R.drawable.natur_31, R.drawable.natur_32,
			R.drawable.natur_33, R.drawable.natur_34, R.drawable.natur_35, R.drawable.natur_36, R.drawable.natur_37, R.drawable.natur_38, R.drawable.natur_39, R.drawable.natur_40,
			R.drawable.natur_41, R.drawable.natur_42, R.drawable.natur_43, R.drawable.natur_44, R.drawable.natur_45, R.drawable.natur_46, R.drawable.natur_47, R.drawable.natur_48,
			R.drawable.natur_49, R.drawable.natur_50, R.drawable.natur_51, R.drawable.natur_52, R.drawable.natur_53, R.drawable.natur_54, R.drawable.natur_55, R.drawable.natur_56,
			R.drawable.natur_57, R.drawable.natur_58, R.drawable.natur_59, R.drawable.natur_60, R.drawable.natur_61, R.drawable.natur_62, R.drawable.natur_63, R.drawable.natur_64,
			R.drawable.natur_65, R.drawable.natur_66, R.drawable.natur_67, R.drawable.natur_68, R.drawable.natur_69, R.drawable.natur_70, R.drawable.natur_71, R.drawable.natur_72,
			R.drawable.natur_73, R.drawable.natur_74, R.drawable.natur_75, R.drawable.natur_76, R.drawable.natur_77, R.drawable.natur_78, R.drawable.natur_79, R.drawable.natur_80,
			R.drawable.natur_81, R.drawable.natur_82, R.drawable.natur_83, R.drawable.natur_84, R.drawable.natur_85, R.drawable.natur_86, R.drawable.natur_87, R.drawable.natur_88,
			R.drawable.natur_89, R.drawable.natur_90, R.drawable.natur_91, R.drawable.natur_92, R.drawable.natur_93, R.drawable.natur_94, R.drawable.natur_95, R.drawable.natur_96,
			R.drawable.natur_97, R.drawable.natur_98, R.drawable.natur_99, R.drawable.natur_100, R.drawable.natur_101, R.drawable.natur_102, R.drawable.natur_103, R.drawable.natur_104,
			R.drawable.natur_105, R.drawable.natur_106, R.drawable.natur_107, R.drawable.natur_108, R.drawable.natur_109, R.drawable.natur_110, R.drawable.natur_111, R.drawable.natur_112,
			R.drawable.natur_113, R.drawable.natur_114, R.drawable.natur_115, R.drawable.natur_116,
	};
	/**
	 * Keys for EMOJI_NATUR_R, 116 of them in the same order. A new emoji must go at the same index
	 * in both arrays; otherwise every later tap would write the key of its neighbour.
	 */
	public static final String[] EMOJI_NATUR_KEY = {
			"🐵", "🐒", "🐶", "🐕", "🐩", "🐺", "🐱", "🐈", "🦁", "🐯", "🐅", "🐆", "🐴", "🐎", "🦄", "🐮",
			"🐂", "🐃", "🐄", "🐷", "🐖", "🐗", "🐽", "🐑", "🐫", "🐘", "🐭", "🐹", "🐰", "🐿️", "🐻", "🐨",
			"🐼", "🐾", "🐔", "🐣", "🐤", "🐥", "🐦", "🐧", "🕊️", "🐸", "🐢", "🐍", "🐲", "🐳", "🐬", "🐟",
			"🐠", "🐡", "🐙", "🐚", "🐌", "🐛", "🐜", "🐝", "🐞", "🕷️", "🕸️", "💐", "🌸", "💮", "🏵️", "🌹",
			"🌺", "🌻", "🌼", "🌷", "🌱", "🌴", "🌵", "🌾", "🌿", "🍀", "🍁", "🍂", "🍃", "🍄", "🌑", "🌓",
			"🌔", "🌕", "🌙", "🌛", "🌜", "🌡️", "☀️", "⭐", "🌟", "🌠", "🌌", "☁️", "⛅", "⛈️", "🌤️", "🌥️",
			"🌦️", "🌧️", "🌨️", "🌩️", "🌪️", "🌫️", "🌬️", "🌀", "🌈", "🌂", "☂️", "☔", "⛱️", "⚡", "❄️", "☃️",
			"⛄", "🔥", "💧", "🌊",
	};

	/**
	 * Objects category: 230 drawables, paired by index with EMOJI_OBJECTS_KEY.
	 */
	public static final Integer[] EMOJI_OBJECTS_R = {
			R.drawable.objects_01, R.drawable.objects_02, R.drawable.objects_03, R.drawable.objects_04, R.drawable.objects_05, R.drawable.objects_06, R.drawable.objects_07, R.drawable.objects_08,
			R.drawable.objects_09, R.drawable.objects_10, R.drawable.objects_11, R.drawable.objects_12, R.drawable.objects_13, R.drawable.objects_14, R.drawable.objects_15, R.drawable.objects_16,
			R.drawable.objects_17, R.drawable.objects_18, R.drawable.objects_19, R.drawable.objects_20, R.drawable.objects_21, R.drawable.objects_22, R.drawable.objects_23, R.drawable.objects_24,
			R.drawable.objects_25, R.drawable.objects_26, R.drawable.objects_27, R.drawable.objects_28, R.drawable.objects_29, R.drawable.objects_30, R.drawable.objects_31, R.drawable.objects_32,
			R.drawable.objects_33, R.drawable.objects_34, R.drawable.objects_35, R.drawable.objects_36, R.drawable.objects_37, R.drawable.objects_38, R.drawable.objects_39, R.drawable.objects_40,
			R.drawable.objects_41, R.drawable.objects_42, R.drawable.objects_43, R.drawable.objects_44, R.drawable.objects_45, R.drawable.objects_46, R.drawable.objects_47, R.drawable.objects_48,
			R.drawable.objects_49, R.drawable.objects_50, R.drawable.objects_51, R.drawable.objects_52, R.drawable.objects_53, R.drawable.objects_54, R.drawable.objects_55, R.drawable.objects_56,
			R.drawable.objects_57, R.drawable.objects_58, R.drawable.objects_59, R.drawable.objects_60, R.drawable.objects_61, R.drawable.objects_62, R.drawable.objects_63, R.drawable.objects_64,
			R.drawable.objects_65, R.drawable.objects_66, R.drawable.objects_67, R.drawable.objects_68, R.drawable.objects_69, R.drawable.objects_70, R.drawable.objects_71, R.drawable.objects_72,
			R.drawable.objects_73, R.drawable.objects_74, R.drawable.objects_75, R.drawable.objects_76, R.drawable.objects_77, R.drawable.objects_78, R.drawable.objects_79, R.drawable.objects_80,
			R.drawable.objects_81, R.drawable.objects_82, R.drawable.objects_83, R.drawable.objects_84, R.drawable.objects_85, R.drawable.objects_86, R.drawable.objects_87, R.drawable.objects_88,
			R.drawable.objects_89, R.drawable.objects_90, R.drawable.objects_91, R.drawable.objects_92, R.drawable.objects_93, R.drawable.objects_94, R.drawable.objects_95, R.drawable.objects_96,
			R.drawable.objects_97, R.drawable.objects_98, R.drawable.objects_99, R.drawable.objects_100, R.drawable.objects_101, R.drawable.objects_102, R.drawable.objects_103, R.drawable.objects_104,
			R.drawable.objects_105, R.drawable.objects_106, R.drawable.objects_107, R.drawable.objects_108, R.drawable.objects_109, R.drawable.objects_110, R.drawable.objects_111, R.drawable.objects_112,
			R.drawable.objects_113, R.drawable.objects_114, R.drawable.objects_115, R.drawable.objects_116, R.drawable.objects_117, R.drawable.objects_118, R.drawable.objects_119, R.drawable.objects_120,
			R.drawable.objects_121, R.drawable.objects_122, R.drawable.objects_123, R.drawable.objects_124, R.drawable.objects_125, R.drawable.objects_126, R.drawable.objects_127, R.drawable.objects_128,
			R.drawable.objects_129, R.drawable.objects_130, R.drawable.objects_131, R.drawable.objects_132, R.drawable.objects_133, R.drawable.objects_134, R.drawable.objects_135, R.drawable.objects_136,
			R.drawable.objects_137, R.drawable.objects_138, R.drawable.objects_139, R.drawable.objects_140, R.drawable.objects_141, R.drawable.objects_142, R.drawable.objects_143, R.drawable.objects_144,
			R.drawable.objects_145, R.drawable.objects_146, R.drawable.objects_147, R.drawable.objects_148, R.drawable.objects_149, R.drawable.objects_150, R.drawable.objects_151, R.drawable.objects_152,
			R.drawable.objects_153, R.drawable.objects_154, R.drawable.objects_155, R.drawable.objects_156, R.drawable.objects_157, R.drawable.objects_158, R.drawable.objects_159, R.drawable.objects_160,
			R.drawable.objects_161, R.drawable.objects_162, R.drawable.objects_163, R.drawable.objects_164, R.drawable.objects_165, R.drawable.objects_166, R.drawable.objects_167, R.drawable.objects_168,
			R.drawable.objects_169, R.drawable.objects_170, R.drawable.objects_171, R.drawable.objects_172, R.drawable.objects_173, R.drawable.objects_174, R.drawable.objects_175, R.drawable.objects_176,
			R.drawable.objects_177, R.drawable.objects_178, R.drawable.objects_179, R.drawable.objects_180, R.drawable.objects_181, R.drawable.objects_182, R.drawable.objects_183, R.drawable.objects_184,
			R.drawable.objects_185, R.drawable.objects_186, R.drawable.objects_187, R.drawable.objects_188, R.drawable.objects_189, R.drawable.objects_190, R.drawable.objects_191, R.drawable.objects_192,
			R.drawable.objects_193, R.drawable.objects_194, R.drawable.objects_195, R.drawable.objects_196, R.drawable.objects_197, R.drawable.objects_198, R.drawable.objects_199, R.drawable.objects_200,
			R.drawable.objects_201, R.drawable.objects_202, R.drawable.objects_203, R.drawable.objects_204, R.drawable.objects_205, R.drawable.objects_206, R.drawable.objects_207, R.drawable.objects_208,
			R.drawable.objects_209, R.drawable.objects_210, R.drawable.objects_211, R.drawable.objects_212, R.drawable.objects_213, R.drawable.objects_214, R.drawable.objects_215, R.drawable.objects_216,
			R.drawable.objects_217, R.drawable.objects_218, R.drawable.objects_219, R.drawable.objects_220, R.drawable.objects_221, R.drawable.objects_222, R.drawable.objects_223, R.drawable.objects_224,
			R.drawable.objects_225, R.drawable.objects_226, R.drawable.objects_227, R.drawable.objects_228, R.drawable.objects_229, R.drawable.objects_230,
	};
	/**
	 * Keys for EMOJI_OBJECTS_R, 230 of them in the same order. The card suits and a few others
	 * carry U+FE0F.
	 */
	public static final String[] EMOJI_OBJECTS_KEY = {
			"👓", "👔", "👕", "👖", "👗", "👘", "👙", "👚", "👛", "👜", "👝", "🎒", "👞", "👟", "👠", "👡",
			"👢", "👑", "👒", "🎩", "🎓", "💄", "💍", "💎", "🔊", "📢", "📣", "🔔", "🎼", "🎵", "🎶", "🎤",
			"🎧", "📻", "🎷", "🎸", "🎹", "🎺", "🎻", "📱", "📲", "☎️", "📞", "📟", "📠", "🔋", "🔌", "💻",
			"💽", "💾", "💿", "📀", "🎥", "🎬", "📺", "📷", "📹", "📼", "🔍", "🔎", "💡", "🔦", "🏮", "📔",
			"📕", "📖", "📗", "📘", "📙", "📚", "📓", "📒", "📃", "📜", "📄", "📰", "📑", "🔖", "💰", "💴",
			"💵", "💸", "💳", "💹", "✉️", "📧", "📨", "📩", "📤", "📥", "📦", "📫", "📪", "📮", "✏️", "✒️",
			"📝", "💼", "📁", "📂", "📅", "📆", "📇", "📈", "📉", "📊", "📋", "📌", "📍", "📎", "📏", "📐",
			"✂️", "🔒", "🔓", "🔏", "🔐", "🔑", "🔨", "💣", "🔧", "🔩", "🔗", "📡", "💉", "💊", "🚪", "🚽",
			"🚬", "🗿", "🎃", "🎄", "🎆", "🎇", "✨", "🎈", "🎉", "🎊", "🎋", "🎍", "🎎", "🎏", "🎐", "🎑",
			"🎀", "🎁", "🎫", "🏆", "⚽", "⚾", "🏀", "🏈", "🎾", "🎳", "⛳", "🎣", "🎽", "🎿", "🎯", "🔫",
			"🎱", "🔮", "🎮", "🎰", "🎲", "♠️", "♥️", "♦️", "♣️", "🃏", "🀄", "🎴", "🎭", "🎨", "🍇", "🍈",
			"🍉", "🍊", "🍌", "🍍", "🍎", "🍏", "🍑", "🍒", "🍓", "🍅", "🍆", "🌽", "🌰", "🍞", "🍖", "🍗",
			"🍔", "🍟", "🍕", "🍳", "🍲", "🍱", "🍘", "🍙", "🍚", "🍛", "🍜", "🍝", "🍠", "🍢", "🍣", "🍤",
			"🍥", "🍡", "🍦", "🍧", "🍨", "🍩", "🍪", "🎂", "🍰", "🍫", "🍬", "🍭", "🍮", "🍯", "☕", "🍵",
			"🍶", "🍷", "🍸", "🍹", "🍺", "🍻",
	};

	/**
	 * Places category: 101 drawables, paired by index with EMOJI_PLACES_KEY.
	 */
	public static final Integer[] EMOJI_PLACES_R = {
			R.drawable.places_01, R.drawable.places_02, R.drawable.places_03, R.drawable.places_04, R.drawable.places_05, R.drawable.places_06, R.drawable.places_07, R.drawable.places_08,
			R.drawable.places_09, R.drawable.places_10, R.drawable.places_11, R.drawable.places_12, R.drawable.places_13, R.drawable.places_14, R.drawable.places_15, R.drawable.places_16,
			R.drawable.places_17, R.drawable.places_18, R.drawable.places_19, R.drawable.places_20, R.drawable.places_21, R.drawable.places_22, R.drawable.places_23, R.drawable.places_24,
			R.drawable.places_25, R.drawable.places_26, R.drawable.places_27, R.drawable.places_28, R.drawable.places_29, R.drawable.places_30, R.drawable.places_31, R.drawable.places_32,
			R.drawable.places_33, R.drawable.places_34, R.drawable.places_35, R.drawable.places_36, R.drawable.places_37, R.drawable.places_38, R.drawable.places_39, R.drawable.places_40,
			R.drawable.places_41, R.drawable.places_42, R.drawable.places_43, R.drawable.places_44, R.drawable.places_45, R.drawable.places_46, R.drawable.places_47, R.drawable.places_48,
			R.drawable.places_49, R.drawable.places_50, R.drawable.places_51, R.drawable.places_52, R.drawable.places_53, R.drawable.places_54, R.drawable.places_55, R.drawable.places_56,
			R.drawable.places_57, R.drawable.places_58, R.drawable.places_59, R.drawable.places_60, R.drawable.places_61, R.drawable.places_62, R.drawable.places_63, R.drawable.places_64,
			R.drawable.places_65, R.drawable.places_66, R.drawable.places_67, R.drawable.places_68, R.drawable.places_69, R.drawable.places_70, R.drawable.places_71, R.drawable.places_72,
			R.drawable.places_73, R.drawable.places_74, R.drawable.places_75, R.drawable.places_76, R.drawable.places_77, R.drawable.places_78, R.drawable.places_79, R.drawable.places_80,
			R.drawable.places_81, R.drawable.places_82, R.drawable.places_83, R.drawable.places_84, R.drawable.places_85, R.drawable.places_86, R.drawable.places_87, R.drawable.places_88,
			R.drawable.places_89, R.drawable.places_90, R.drawable.places_91, R.drawable.places_92, R.drawable.places_93, R.drawable.places_94, R.drawable.places_95, R.drawable.places_96,
			R.drawable.places_97, R.drawable.places_98, R.drawable.places_99, R.drawable.places_100, R.drawable.places_101,
	};
	/**
	 * Keys for EMOJI_PLACES_R, 101 of them in the same order.
	 */
	public static final String[] EMOJI_PLACES_KEY = {
			"🌍", "🌎", "🌏", "🌐", "🗺️", "🗾", "🏔️", "⛰️", "🌋", "🗻", "🏕️", "🏖️", "🏜️", "🏝️", "🏞️", "🏟️",
			"🏛️", "🏗️", "🏘️", "🏚️", "🏠", "🏡", "🏢", "🏣", "🏤", "🏥", "🏦", "🏨", "🏩", "🏪", "🏫", "🏬",
			"🏭", "🏯", "🏰", "💒", "🗼", "🗽", "⛪", "🕌", "🕍", "⛩️", "🕋", "⛲", "⛺", "🌁", "🌃", "🏙️",
			"🌄", "🌅", "🌆", "🌇", "🌉", "♨️", "🎠", "🎡", "🎢", "💈", "🎪", "🚂", "🚃", "🚄", "🚅", "🚆",
			"🚇", "🚉", "🚌", "🚍", "🚑", "🚒", "🚓", "🚔", "🚕", "🚗", "🚘", "🚙", "🚚", "🏎️", "🏍️", "🚲",
			"🚏", "🛣️", "🛤️", "🛢️", "⛽", "🚨", "🚥", "🚧", "⚓", "⛵", "🚤", "🛳️", "⛴️", "🛥️", "🚢", "✈️",
			"🛩️", "💺", "🛰️", "🚀", "🛎️",
	};

	/**
	 * Symbols category: 209 drawables, paired by index with EMOJI_SYMBOLS_KEY.
	 */
	public static final Integer[] EMOJI_SYMBOLS_R = {
			R.drawable.symbols_01, R.drawable.symbols_02, R.drawable.symbols_03, R.drawable.symbols_04, R.drawable.symbols_05, R.drawable.symbols_06, R.drawable.symbols_07, R.drawable.symbols_08,
			R.drawable.symbols_09, R.drawable.symbols_10, R.drawable.symbols_11, R.drawable.symbols_12, R.drawable.symbols_13, R.drawable.symbols_14, R.drawable.symbols_15, R.drawable.symbols_16,
			R.drawable.symbols_17, R.drawable.symbols_18, R.drawable.symbols_19, R.drawable.symbols_20, R.drawable.symbols_21, R.drawable.symbols_22, R.drawable.symbols_23, R.drawable.symbols_24,
			R.drawable.symbols_25, R.drawable.symbols_26, R.drawable.symbols_27, R.drawable.symbols_28, R.drawable.symbols_29, R.drawable.symbols_30, R.drawable.symbols_31, R.drawable.symbols_32,
			R.drawable.symbols_33, R.drawable.symbols_34, R.drawable.symbols_35, R.drawable.symbols_36, R.drawable.symbols_37, R.drawable.symbols_38, R.drawable.symbols_39, R.drawable.symbols_40,
			R.drawable.symbols_41, R.drawable.symbols_42, R.drawable.symbols_43, R.drawable.symbols_44, R.drawable.symbols_45, R.drawable.symbols_46, R.drawable.symbols_47, R.drawable.symbols_48,
			R.drawable.symbols_49, R.drawable.symbols_50, R.drawable.symbols_51, R.drawable.symbols_52, R.drawable.symbols_53, R.drawable.symbols_54, R.drawable.symbols_55, R.drawable.symbols_56,
			R.drawable.symbols_57, R.drawable.symbols_58, R.drawable.symbols_59, R.drawable.symbols_60, R.drawable.symbols_61, R.drawable.symbols_62, R.drawable.symbols_63, R.drawable.symbols_64,
			R.drawable.symbols_65, R.drawable.symbols_66, R.drawable.symbols_67, R.drawable.symbols_68, R.drawable.symbols_69, R.drawable.symbols_70, R.drawable.symbols_71, R.drawable.symbols_72,
			R.drawable.symbols_73, R.drawable.symbols_74, R.drawable.symbols_75, R.drawable.symbols_76, R.drawable.symbols_77, R.drawable.symbols_78, R.drawable.symbols_79, R.drawable.symbols_80,
			R.drawable.symbols_81, R.drawable.symbols_82, R.drawable.symbols_83, R.drawable.symbols_84, R.drawable.symbols_85, R.drawable.symbols_86, R.drawable.symbols_87, R.drawable.symbols_88,
			R.drawable.symbols_89, R.drawable.symbols_90, R.drawable.symbols_91, R.drawable.symbols_92, R.drawable.symbols_93, R.drawable.symbols_94, R.drawable.symbols_95, R.drawable.symbols_96,
			R.drawable.symbols_97, R.drawable.symbols_98, R.drawable.symbols_99, R.drawable.symbols_100, R.drawable.symbols_101, R.drawable.symbols_102, R.drawable.symbols_103, R.drawable.symbols_104,
			R.drawable.symbols_105, R.drawable.symbols_106, R.drawable.symbols_107, R.drawable.symbols_108, R.drawable.symbols_109, R.drawable.symbols_110, R.drawable.symbols_111, R.drawable.symbols_112,
			R.drawable.symbols_113, R.drawable.symbols_114, R.drawable.symbols_115, R.drawable.symbols_116, R.drawable.symbols_117, R.drawable.symbols_118, R.drawable.symbols_119, R.drawable.symbols_120,
			R.drawable.symbols_121, R.drawable.symbols_122, R.drawable.symbols_123, R.drawable.symbols_124, R.drawable.symbols_125, R.drawable.symbols_126, R.drawable.symbols_127, R.drawable.symbols_128,
			R.drawable.symbols_129, R.drawable.symbols_130, R.drawable.symbols_131, R.drawable.symbols_132, R.drawable.symbols_133, R.drawable.symbols_134, R.drawable.symbols_135, R.drawable.symbols_136,
			R.drawable.symbols_137, R.drawable.symbols_138, R.drawable.symbols_139, R.drawable.symbols_140, R.drawable.symbols_141, R.drawable.symbols_142, R.drawable.symbols_143, R.drawable.symbols_144,
			R.drawable.symbols_145, R.drawable.symbols_146, R.drawable.symbols_147, R.drawable.symbols_148, R.drawable.symbols_149, R.drawable.symbols_150, R.drawable.symbols_151, R.drawable.symbols_152,
			R.drawable.symbols_153, R.drawable.symbols_154, R.drawable.symbols_155, R.drawable.symbols_156, R.drawable.symbols_157, R.drawable.symbols_158, R.drawable.symbols_159, R.drawable.symbols_160,
			R.drawable.symbols_161, R.drawable.symbols_162, R.drawable.symbols_163, R.drawable.symbols_164, R.drawable.symbols_165, R.drawable.symbols_166, R.drawable.symbols_167, R.drawable.symbols_168,
			R.drawable.symbols_169, R.drawable.symbols_170, R.drawable.symbols_171, R.drawable.symbols_172, R.drawable.symbols_173, R.drawable.symbols_174, R.drawable.symbols_175, R.drawable.symbols_176,
			R.drawable.symbols_177, R.drawable.symbols_178, R.drawable.symbols_179, R.drawable.symbols_180, R.drawable.symbols_181, R.drawable.symbols_182, R.drawable.symbols_183, R.drawable.symbols_184,
			R.drawable.symbols_185, R.drawable.symbols_186, R.drawable.symbols_187, R.drawable.symbols_188, R.drawable.symbols_189, R.drawable.symbols_190, R.drawable.symbols_191, R.drawable.symbols_192,
			R.drawable.symbols_193, R.drawable.symbols_194, R.drawable.symbols_195, R.drawable.symbols_196, R.drawable.symbols_197, R.drawable.symbols_198, R.drawable.symbols_199, R.drawable.symbols_200,
			R.drawable.symbols_201, R.drawable.symbols_202, R.drawable.symbols_203, R.drawable.symbols_204, R.drawable.symbols_205, R.drawable.symbols_206, R.drawable.symbols_207, R.drawable.symbols_208,
			R.drawable.symbols_209,
	};
	/**
	 * Keys for EMOJI_SYMBOLS_R, 209 of them in the same order. This array holds the longest keys.
	 * A keycap such as "1️⃣" is a digit, U+FE0F and U+20E3, and a flag is two regional indicator
	 * characters, four UTF-16 chars long. fncoPatron sorts on this length.
	 */
	public static final String[] EMOJI_SYMBOLS_KEY = {
			"🏧", "♿", "🚹", "🚺", "🚻", "🚼", "🚾", "⚠️", "⛔", "🚫", "🚭", "🔞", "⬆️", "↗️", "➡️", "↘️",
			"⬇️", "↙️", "⬅️", "↖️", "↕️", "↔️", "↩️", "↪️", "⤴️", "⤵️", "🔃", "🔙", "🔚", "🔛", "🔜", "🔝",
			"🕉️", "✡️", "☸️", "☯️", "✝️", "☪️", "🔯", "♈", "♉", "♊", "♋", "♌", "♍", "♎", "♏", "♐",
			"♑", "♒", "♓", "⛎", "▶️", "⏩", "⏭️", "◀️", "⏪", "⏮️", "🔼", "⏫", "🔽", "⏬", "⏸️", "⏹️",
			"⏺️", "🎦", "📶", "📳", "📴", "✖️", "➕", "➖", "➗", "‼️", "⁉️", "❓", "❔", "❕", "❗", "〰️",
			"💱", "💲", "♻️", "🔱", "📛", "🔰", "⭕", "✅", "☑️", "✔️", "❌", "❎", "➰", "〽️", "✳️", "✴️",
			"❇️", "©️", "®️", "™️", "#️⃣", "0️⃣", "1️⃣", "2️⃣", "3️⃣", "4️⃣", "5️⃣", "6️⃣", "7️⃣", "8️⃣", "9️⃣", "🔟",
			"🔠", "🔡", "🔢", "🔣", "🔤", "🅰️", "🆎", "🅱️", "🆑", "🆒", "🆓", "ℹ️", "🆔", "Ⓜ️", "🆕", "🆖",
			"🅾️", "🆗", "🅿️", "🆘", "🆙", "🆚", "🈁", "🈂️", "🈷️", "🈶", "🈯", "🉐", "🈹", "🈚", "🈲", "🉑",
			"🈸", "🈴", "🈳", "㊗️", "㊙️", "🈺", "🈵", "🔴", "🔵", "⚫", "⚪", "⬛", "⬜", "◼️", "◻️", "◾",
			"◽", "▪️", "▫️", "🔶", "🔷", "🔸", "🔹", "🔺", "🔻", "💠", "🔘", "🔳", "🔲", "🏁", "🚩", "🎌",
			"🏳️", "🇨🇳", "🇩🇪", "🇪🇸", "🇫🇷", "🇬🇧", "🇮🇹", "🇯🇵", "🇰🇷", "🇷🇺", "🇺🇸", "⌛", "⏳", "⌚", "⏰", "🕰️",
			"🕛", "🕧", "🕐", "🕜", "🕑", "🕝", "🕒", "🕞", "🕓", "🕟", "🕔", "🕕", "🕖", "🕗", "🕘", "🕙",
			"🕚",
	};
	/**
	 * Categories in tab order: tab c, from 1 to 5, shows EMOJI_R[c - 1] with keys EMOJI_KEY[c -
	 * 1]. Tab 0 holds the favourites.
	 */
	private static final Integer[][] EMOJI_R = {EMOJI_SMILE_R, EMOJI_NATUR_R, EMOJI_OBJECTS_R, EMOJI_PLACES_R, EMOJI_SYMBOLS_R};
	/**
	 * Same order as EMOJI_R, so [c][i] in both arrays is one emoji.
	 */
	private static final String[][] EMOJI_KEY = {EMOJI_SMILE_KEY, EMOJI_NATUR_KEY, EMOJI_OBJECTS_KEY, EMOJI_PLACES_KEY, EMOJI_SYMBOLS_KEY};

	/**
	 * Preferences file that holds the favourites under SHARED_KEY_FAV.
	 */
	private static final String SHARED_FILE_EMOJI = "FW_EMOJI";
	private static final String SHARED_KEY_FAV = "EMOJI_FAV";
	/**
	 * Joins the favourites into one string. No key contains a comma, so splitting the string gives
	 * back the same list.
	 */
	private static final String FAV_SEPARADOR = ",";
	/** U+FE0F (emoji presentation): a key matches a text with or without it. */
	private static final String VARIACION = "\uFE0F";

	/**
	 * Built on first use by fncoPatron together with goNombres and kept for the life of the
	 * process; it stays null until then.
	 */
	private static Pattern goPatron;
	/** Key without U+FE0F -> name of its drawable. */
	private static HashMap<String, String> goNombres;

	/**
	 * The text read as HTML (<b>, <br/>, <img src='drawable name'/>), with every emoji key shown
	 * as its drawable.
	 */
	public static Spanned fncsEmojis(String psTexto, final Context poContext) {
		// fncoPatron must run first, because it fills goNombres, which the loop below reads.
		Matcher voMatcher = fncoPatron(poContext).matcher(psTexto);
		StringBuffer vsHtml = new StringBuffer();
		while (voMatcher.find())
			voMatcher.appendReplacement(vsHtml, "<img src='" + goNombres.get(voMatcher.group().replace(VARIACION, "")) + "'/>");
		// Adds the text after the last match, or the whole text when nothing matched.
		voMatcher.appendTail(vsHtml);
		return Html.fromHtml(vsHtml.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String psSource) {
				Resources voRes = poContext.getResources();
				// The src is looked up as a drawable of this package, so any img tag that names an
				// app drawable is drawn, not only emojis. A name with no drawable gives 0, and
				// null is returned.
				int viID = voRes.getIdentifier(psSource, "drawable", poContext.getPackageName());
				if (viID == 0)
					return null;
				Drawable voDrawable = voRes.getDrawable(viID);
				// A drawable starts with empty bounds. Without these bounds the image span would
				// take no room and draw nothing.
				voDrawable.setBounds(0, 0, voDrawable.getIntrinsicWidth(), voDrawable.getIntrinsicHeight());
				return voDrawable;
			}
		}, null);
	}

	/**
	 * The same text for a notification: the HTML read, the emojis left as their keys and the
	 * images left out.
	 */
	public static Spanned getEmojiText(Context poContext, String psTexto) {
		// The emojis are already Unicode in the text, so only the img tags are removed: "<img
		// src='media_image'/> Photo" reads as " Photo".
		return Html.fromHtml(psTexto.replaceAll("<img[^>]*>", ""));
	}

	/**
	 * Fills the grid with the drawables of a category: a tap appends the key to the text, a long
	 * tap adds it to the favourites.
	 */
	public static void prcGridEmoji(Integer[] piR, final String[] psKeys, final Context poContext, GridView poGrid,
			final EditText poEdt, String psCategoria) {
		// piR and psKeys must have the same length and order, because position p shows piR[p] and
		// writes psKeys[p].
		poGrid.setAdapter(new EmojiAdapter(piR, poContext));
		poGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// append adds the key at the end of the text, wherever the cursor stands.
				poEdt.append(psKeys[position]);
			}
		});
		poGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				prcAddFav(poContext, psKeys[position]);
				// Returning true consumes the long tap, so no click follows and the key is not
				// also written.
				return true;
			}
		});
	}

	/** The same as prcGridEmoji over the favourites. */
	public static void prcGridEmojiFav(Context poContext, GridView poGrid, EditText poEdt) {
		ArrayList<Integer> voR = new ArrayList<Integer>();
		ArrayList<String> voKeys = new ArrayList<String>();
		// Each favourite is looked up in every category by exact string, U+FE0F included, which
		// matches because favourites are stored from psKeys exactly as tapped. A favourite found
		// in no category is skipped, and the grid keeps the order in which favourites were added.
		for (String vsFav : fncoFav(poContext))
			for (int c = 0; c < EMOJI_KEY.length; c++) {
				int i = Arrays.asList(EMOJI_KEY[c]).indexOf(vsFav);
				if (i >= 0) {
					voR.add(EMOJI_R[c][i]);
					voKeys.add(vsFav);
				}
			}
		// Both lists grow together, so the arrays stay paired by index, as prcGridEmoji needs.
		prcGridEmoji(voR.toArray(new Integer[0]), voKeys.toArray(new String[0]), poContext, poGrid, poEdt, "FAV");
	}

	public static boolean fncbExistenFav(Context poContext) {
		// Reads the preference on every call; an empty or missing string means there are no
		// favourites.
		return !fncoFav(poContext).isEmpty();
	}

	/**
	 * The emoji panel of a dialog: the grid gets piHeight; the tab host gets GridAdapter's icons as
	 * tabs (favourites, the five categories, exit), and a tab shows its emojis in the grid. The
	 * GridAdapter's swipes on the gesture overlay "tap" its row of icons: that row is not shown
	 * here, its taps turn the tab host.
	 */
	public static void prcGridEmoji(final TabHost poTabHost, final GridView poGrid, GestureOverlayView poGesture,
			final EditText poEdt, final Context poContext, int piHeight) {
		ViewGroup.LayoutParams voParams = poGrid.getLayoutParams();
		voParams.height = piHeight;
		// The new height takes effect only once the params are set back on the grid.
		poGrid.setLayoutParams(voParams);

		GridView voIconos = new GridView(poContext);
		// voIconos is handed only to the adapter and gets no parent in this method.
		final GridAdapter voAdapter = new GridAdapter(voIconos, poContext, poGesture, true);
		voIconos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An icon's position is the tab index, so a tap or swipe on icon 3 turns to tab 3.
				poTabHost.setCurrentTab(position);
			}
		});

		// setup must come before addTab, because this TabHost is not hosted by a TabActivity.
		poTabHost.setup();
		TabHost.TabContentFactory voVacio = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// The tabs only switch; what shows is poGrid, so each tab's content is an empty
				// View.
				return new View(poContext);
			}
		};
		// Tag i is the tab's index as a string, which onTabChanged parses back. The indicator is
		// the adapter's view for icon i.
		for (int i = 0; i < voAdapter.getCount(); i++)
			poTabHost.addTab(poTabHost.newTabSpec(String.valueOf(i))
					.setIndicator(voAdapter.getView(i, null, poTabHost.getTabWidget())).setContent(voVacio));
		poTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String psTab) {
				// Runs on every tab change, including the setCurrentTab call below, so the
				// listener has to be set first.
				prcTab(Integer.parseInt(psTab), voAdapter, poGrid, poEdt, poContext);
			}
		});
		// Favourites first when there are any, else the first category (as the chat panels do).
		// Tab 0 is already the current one, so it is shown directly.
		if (fncbExistenFav(poContext))
			prcTab(0, voAdapter, poGrid, poEdt, poContext);
		else
			poTabHost.setCurrentTab(1);
	}

	/**
	 * Tab 0 holds the favourites, tabs 1 to 5 the categories of EMOJI_R, and anything higher is
	 * the exit icon. With EMOJI_R.length at 5, tab 3 shows EMOJI_R[2], the objects.
	 */
	private static void prcTab(int piTab, GridAdapter poAdapter, GridView poGrid, EditText poEdt, Context poContext) {
		// The adapter gets the tab index before the grid changes.
		poAdapter.setChange(piTab);
		if (piTab == 0)
			prcGridEmojiFav(poContext, poGrid, poEdt);
		else if (piTab <= EMOJI_R.length)
			prcGridEmoji(EMOJI_R[piTab - 1], EMOJI_KEY[piTab - 1], poContext, poGrid, poEdt, String.valueOf(piTab));
		else
			poGrid.setAdapter(null); // exit
	}

	private static ArrayList<String> fncoFav(Context poContext) {
		ArrayList<String> voFav = new ArrayList<String>();
		// A missing preference reads as an empty string.
		String vsFav = SP.getSharedString(poContext, SHARED_FILE_EMOJI, SHARED_KEY_FAV, "");
		// Splitting "" would give one empty favourite, so an empty string is kept as an empty
		// list. "😀,🐶" gives two entries.
		if (vsFav.length() > 0)
			voFav.addAll(Arrays.asList(vsFav.split(FAV_SEPARADOR)));
		return voFav;
	}

	private static void prcAddFav(Context poContext, String psKey) {
		ArrayList<String> voFav = fncoFav(poContext);
		// A key already in the list is not added again, so the stored string holds each favourite
		// once. The toast shows either way.
		if (!voFav.contains(psKey)) {
			voFav.add(psKey);
			// The whole list is written back with the new key last, which is the order
			// prcGridEmojiFav shows.
			SP.setSharedString(poContext, SHARED_FILE_EMOJI, SHARED_KEY_FAV, TextUtils.join(FAV_SEPARADOR, voFav));
		}
		// The message goes through fncsEmojis, so the key shows as its drawable, and the string
		// resource is read as HTML as well.
		Toast.makeText(poContext, fncsEmojis(poContext.getString(R.string.Emoji_add) + " " + psKey, poContext),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * One pattern for every key, the longest first (a keycap or a flag before anything shorter),
	 * each character followed by an optional U+FE0F.
	 */
	private static synchronized Pattern fncoPatron(Context poContext) {
		// The method is synchronized, so when two threads arrive on first use, the second waits
		// and finds the pattern and map already built.
		if (goPatron == null) {
			goNombres = new HashMap<String, String>();
			for (int c = 0; c < EMOJI_R.length; c++)
				for (int i = 0; i < EMOJI_R[c].length; i++)
					goNombres.put(EMOJI_KEY[c][i].replace(VARIACION, ""),
							poContext.getResources().getResourceEntryName(EMOJI_R[c][i]));
			ArrayList<String> voKeys = new ArrayList<String>(goNombres.keySet());
			// Longest keys come first because Java tries the alternatives left to right and takes
			// the first one that matches. If one key began with another, the shorter key would
			// otherwise match first and cut the longer one in two.
			Collections.sort(voKeys, new Comparator<String>() {
				@Override
				public int compare(String ps1, String ps2) {
					// Sorts descending by UTF-16 length, so a flag's four chars come before the
					// two chars of 😀. Keys of equal length stay in whatever order the map gave.
					return ps2.length() - ps1.length();
				}
			});
			StringBuilder vsPatron = new StringBuilder();
			for (String vsKey : voKeys) {
				if (vsPatron.length() > 0)
					vsPatron.append('|');
				// Walks by code point, not by char, so a surrogate pair is written as one \x{...}
				// escape.
				for (int i = 0; i < vsKey.length(); i += Character.charCount(vsKey.codePointAt(i)))
					vsPatron.append("\\x{").append(Integer.toHexString(vsKey.codePointAt(i))).append("}\\x{fe0f}?");
			}
			// goNombres is filled before this assignment, so once goPatron is non-null the map is
			// complete.
			goPatron = Pattern.compile(vsPatron.toString());
		}
		return goPatron;
	}

	/** The drawables of a grid, one ImageView each. */
	private static class EmojiAdapter extends BaseAdapter {

		/**
		 * Drawable ids, in grid order.
		 */
		private Integer[] giR;
		private Context goContext;

		EmojiAdapter(Integer[] piR, Context poContext) {
			giR = piR;
			goContext = poContext;
		}

		@Override
		public int getCount() {
			// The grid has exactly as many cells as the drawables it was given.
			return giR.length;
		}

		@Override
		public Object getItem(int position) {
			return giR[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused. Its padding and image are set every time, because the old
			// cell may have shown another emoji.
			ImageView voImagen = convertView == null ? new ImageView(goContext) : (ImageView) convertView;
			// 6 pixels on each side, not scaled for screen density.
			voImagen.setPadding(6, 6, 6, 6);
			voImagen.setImageResource(giR[position]);
			return voImagen;
		}
	}
}
