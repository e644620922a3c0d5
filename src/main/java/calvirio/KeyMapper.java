/*
 * Works out which handset family is running, picks the raw codes of its soft, clear, third and
 * side keys, and then lets translateKey turn raw key events into the game's own codes. The
 * constructor sets platform first because every find method branches on it. The platform is chosen
 * from the microedition.platform property, then from which vendor classes are present, then from
 * key names reported by the canvas. Keys that cannot be found are stored as 0. getInstance builds
 * a fresh mapper on each call, repeating all the probing for the given canvas.
 */
package calvirio;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
	private static KeyMapper instance = null;
	/**
	 * Canvas whose getKeyName and getGameAction answers drive all probing and translation.
	 */
	private Canvas canvas;
	private final String platform;
	private final int leftSoftKey;
	private final int rightSoftKey;
	private final int thirdSoftKey;
	private final int clearKey;
	private final int sideKey;
	
	private KeyMapper(Canvas canvas) {
		this.canvas = canvas;
		platform = detectPlatform();
		leftSoftKey = findLeftSoftKey();
		rightSoftKey = findRightSoftKey();
		thirdSoftKey = findThirdSoftKey();
		clearKey = findClearKey();
		sideKey = findSideKey();
	}
	
	/**
	 * Tests run in a fixed order, the first hit wins, and nokia is returned when nothing matches.
	 * A null platform property throws inside indexOf, which is caught, so detection moves on to
	 * the class checks.
	 */
	private String detectPlatform() {
		String platform;
		try {
			platform = System.getProperty("microedition.platform");
			if (platform.indexOf("Nokia") != -1)
				return "nokia";
			if (platform.indexOf("SonyEricsson") != -1)
				return "SE";
		} catch (Throwable t) {}
		try {
			// Class.forName succeeds only when that vendor class exists on the device, so a loaded
			// class identifies the family.
			Class.forName("com.samsung.util.Vibration");
			return "samsung";
		} catch (Throwable t) {}
		try {
			Class.forName("com.motorola.multimedia.Vibrator");
			return "motorola";
		} catch (Throwable t) {}
		try {
			Class.forName("com.motorola.graphics.j3d.Effect3D");
			return "motorola";
		} catch (Throwable t) {}
		try {
			Class.forName("com.motorola.multimedia.Lighting");
			return "motorola";
		} catch (Throwable t) {}
		try {
			Class.forName("com.motorola.multimedia.FunLight");
			return "motorola";
		} catch (Throwable t) {}
		// Each following key code is only probed when the previous one is not a valid key
		try {
			// Names are upper-cased before the SOFT test, so letter case does not matter; if -21
			// is a valid key whose name lacks SOFT, 21 and -20 are not tried.
			if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0)
				return "motorola";
		} catch (Throwable t) {
			try {
				if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0)
					return "motorola";
			} catch (Throwable t2) {
				try {
					if (canvas.getKeyName(-20).toUpperCase().indexOf("SOFT") >= 0)
						return "motorola";
				} catch (Throwable t3) {}
			}
		}
		try {
			Class.forName("com.siemens.mp.io.File");
			return "siemens";
		} catch (Throwable t) {}
		try {
			Class.forName("mmpp.media.MediaPlayer");
			return "LG";
		} catch (Throwable t) {}
		try {
			Class.forName("mmpp.phone.Phone");
			return "LG";
		} catch (Throwable t) {}
		try {
			Class.forName("mmpp.lang.MathFP");
			return "LG";
		} catch (Throwable t) {}
		try {
			Class.forName("mmpp.media.BackLight");
			return "LG";
		} catch (Throwable t) {}
		return "nokia";
	}
	
	/**
	 * Returns the raw code of the left soft key for the detected platform, or 0 when none is found
	 * or any probe throws.
	 */
	private int findLeftSoftKey() {
		String platform = this.platform;
		String str = "";
		int key;
		try {
			if (platform.equals("motorola")) {
				key = 0;
				try {
					// Each candidate name stays the empty string when getKeyName rejects the code,
					// so a missing key simply fails every match below.
					str = canvas.getKeyName(-21).toUpperCase();
				} catch (IllegalArgumentException e) {}
				String str2 = "";
				try {
					str2 = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException e) {}
				String str3 = "";
				try {
					str3 = canvas.getKeyName(-20).toUpperCase();
				} catch (IllegalArgumentException e) {}
				// Names with SOFT and 1 are tried across -21, 21 and -20 before names with SOFT
				// and LEFT; if nothing matches, key stays 0.
				if (str.indexOf("SOFT") >= 0 && str.indexOf("1") >= 0) {
					return -21;
				} else if (str2.indexOf("SOFT") >= 0 && str2.indexOf("1") >= 0) {
					return 21;
				} else if (str3.indexOf("SOFT") >= 0 && str3.indexOf("1") >= 0) {
					return -20;
				} else if (str.indexOf("SOFT") >= 0 && str.indexOf("LEFT") >= 0) {
					return -21;
				} else if (str2.indexOf("SOFT") >= 0 && str2.indexOf("LEFT") >= 0) {
					return 21;
				} else if (str3.indexOf("SOFT") >= 0 && str3.indexOf("LEFT") >= 0) {
					return -20;
				}
			} else if (platform.equals("nokia")) {
				key = -6;
			} else if (platform.equals("samsung")) {
				key = -6;
			} else if (platform.equals("siemens")) {
				key = 0;
				// Only code -1 is checked on this platform, and its name must contain SOFT
				// together with 1 or LEFT.
				str = canvas.getKeyName(-1).toUpperCase();
				if (str.indexOf("SOFT") >= 0 && str.indexOf("1") >= 0) {
					return -1;
				} else if (str.indexOf("SOFT") >= 0 && str.indexOf("LEFT") >= 0) {
					return -1;
				}
			} else if (platform.equals("SE")) {
				key = -6;
			} else if (platform.equals("NA")) {
				key = 0;
				// Scans codes -125 to 125, skipping 0, and returns the first whose name has SOFT
				// with 1 or LEFT; if getKeyName throws for a code, the outer catch ends the scan
				// and the result is 0.
				for (int i = -125; i <= 125; i++) {
					if (i == 0) {
						i++;
					}
					str = canvas.getKeyName(i).toUpperCase();
					if (str.indexOf("SOFT") >= 0 && str.indexOf("1") >= 0) {
						return i;
					} else if (str.indexOf("SOFT") >= 0 && str.indexOf("LEFT") >= 0) {
						return i;
					}
				}
			} else {
				key = 0;
			}
		} catch (Throwable t) { 
			key = 0;
		}
		return key;
	}
	
	/**
	 * Follows findLeftSoftKey branch for branch, but matches names containing 2, 4 or RIGHT
	 * instead of 1 or LEFT, and gives 0 when nothing matches.
	 */
	private int findRightSoftKey() {
		String platform = this.platform;
		String str = "";
		int key;
		try {
			if (platform.equals("motorola")) {
				key = 0;
				try {
					str = canvas.getKeyName(21).toUpperCase();
				} catch (IllegalArgumentException e) {}
				String str2 = "";
				try {
					str2 = canvas.getKeyName(-22).toUpperCase();
				} catch (IllegalArgumentException e) {}
				String str3 = "";
				try {
					str3 = canvas.getKeyName(22).toUpperCase();
				} catch (IllegalArgumentException e) {}
				// Each match returns the code listed beside it in this table; names with SOFT and
				// 2 are all tried before names with SOFT and RIGHT.
				if (str2.indexOf("SOFT") >= 0 && str2.indexOf("2") >= 0) {
					return -22;
				} else if (str.indexOf("SOFT") >= 0 && str.indexOf("2") >= 0) {
					return -22;
				} else if (str3.indexOf("SOFT") >= 0 && str3.indexOf("2") >= 0) {
					return 22;
				} else if (str2.indexOf("SOFT") >= 0 && str2.indexOf("RIGHT") >= 0) {
					return -21;
				} else if (str.indexOf("SOFT") >= 0 && str.indexOf("RIGHT") >= 0) {
					return 22;
				} else if (str3.indexOf("SOFT") >= 0 && str3.indexOf("RIGHT") >= 0) {
					return -22;
				}
			} else if (platform.equals("nokia")) {
				key = -7;
			} else if (platform.equals("samsung")) {
				key = -7;
			} else if (platform.equals("siemens")) {
				key = 0;
				// Only -4 is checked here, and its name must contain SOFT with 4 or RIGHT.
				str = canvas.getKeyName(-4).toUpperCase();
				if (str.indexOf("SOFT") >= 0 && str.indexOf("4") >= 0) {
					return -4;
				} else if (str.indexOf("SOFT") >= 0 && str.indexOf("RIGHT") >= 0) {
					return -4;
				}
			} else if (platform.equals("SE")) {
				key = -7;
			} else if (platform.equals("NA")) {
				key = 0;
				for (int i = -125; i <= 125; i++) {
					if (i == 0) {
						i++;
					}
					str = canvas.getKeyName(i).toUpperCase();
					if (str.indexOf("SOFT") >= 0 && str.indexOf("2") >= 0) {
						return i;
					} else if (str.indexOf("SOFT") >= 0 && str.indexOf("4") >= 0) {
						return i;
					} else if (str.indexOf("SOFT") >= 0 && str.indexOf("RIGHT") >= 0) {
						return i;
					}
				}
			} else {
				key = 0;
			}
		} catch (Throwable t) {
			key = 0;
		}
		return key;
	}
	
	/**
	 * Returns -5 on nokia or -23 on motorola when that code's name contains SOFT, -10 on SE, and 0
	 * in every other case or if a lookup throws.
	 */
	private int findThirdSoftKey() {
		String platform = this.platform;
		try {
			if (!platform.equals("motorola")) {
				if (platform.equals("nokia")) {
					return canvas.getKeyName(-5).toUpperCase().indexOf("SOFT") >= 0 ? -5 : 0;
				} else {
					if (!platform.equals("samsung")) {
						if (!platform.equals("siemens")) {
							if (platform.equals("SE")) {
								return -10;
							} else {
								return 0;
							}
						} else {
							return 0;
						}
					} else {
						return 0;
					}
				}
			} else {
				return canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0 ? -23 : 0;
			}
		} catch (Throwable t) {
			return 0;
		}
	}
	
	/**
	 * Yields -8 on nokia and SE, -8 on samsung only when the name of -8 contains CLEAR, and 0 on
	 * motorola, siemens and other platforms; if getKeyName throws, -8 is returned.
	 */
	private int findClearKey() {
		String platform = this.platform;
		try {
			if (platform.equals("motorola")) {
				return 0;
			} else if (platform.equals("nokia")) {
				return canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0 ? -8 : -8;
			} else if (platform.equals("samsung")) {
				return canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0 ? -8 : 0;
			} else if (platform.equals("siemens")) {
				return 0;
			} else if (platform.equals("SE")) {
				return canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0 ? -8 : 
					(canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0 ? -8 : -8);
			} else {
				return 0;
			}
		} catch (Throwable t) {
			return -8;
		}
	}

	/**
	 * Only SE gets a side key, code -11; every other platform gets 0.
	 */
	private int findSideKey() {
		String platform = this.platform;
		try {
			if (!platform.equals("motorola")) {
				if (!platform.equals("nokia")) {
					if (!platform.equals("samsung")) {
						if (!platform.equals("siemens")) {
							return platform.equals("SE") ? -11 : 0;
						} else {
							return 0;
						}
					} else {
						return 0;
					}
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} catch (Throwable t) {
			return 0;
		}
	}

	// Maps a device key code to the game's internal key code
	public final int translateKey(int key) {
		// Digit, star and pound codes are returned unchanged before any platform key is checked.
		switch (key) {
		case Canvas.KEY_NUM0:
			return Canvas.KEY_NUM0;
		case Canvas.KEY_NUM1:
			return Canvas.KEY_NUM1;
		case Canvas.KEY_NUM2:
			return Canvas.KEY_NUM2;
		case Canvas.KEY_NUM3:
			return Canvas.KEY_NUM3;
		case Canvas.KEY_NUM4:
			return Canvas.KEY_NUM4;
		case Canvas.KEY_NUM5:
			return Canvas.KEY_NUM5;
		case Canvas.KEY_NUM6:
			return Canvas.KEY_NUM6;
		case Canvas.KEY_NUM7:
			return Canvas.KEY_NUM7;
		case Canvas.KEY_NUM8:
			return Canvas.KEY_NUM8;
		case Canvas.KEY_NUM9:
			return Canvas.KEY_NUM9;
		case Canvas.KEY_POUND:
			return Canvas.KEY_POUND;
		case Canvas.KEY_STAR:
			return Canvas.KEY_STAR;
		}
		// Platform keys are compared in this order and the first equal one wins; since keys that
		// were not found hold 0, a raw code of 0 maps through the first such field. On nokia, for
		// example, raw -6 equals leftSoftKey and comes back as -6.
		if (key == leftSoftKey)
			return -6;
		if (key == rightSoftKey)
			return -7;
		if (key == clearKey)
			return -204;
		if (key == sideKey)
			return -7;
		if (key == thirdSoftKey)
			return -5;
		// Code -50 gets its own fixed game code on every platform.
		if (key == -50)
			return -207;
		
		int i;
		try {
			// Remaining keys go through the canvas's game action: the four directions and fire
			// become -1 to -5, and anything else, or a code the canvas rejects with
			// IllegalArgumentException, is returned unchanged.
			i = canvas.getGameAction(key);

			if (i == Canvas.UP)
				return -1;
			if (i == Canvas.DOWN)
				return -2;
			if (i == Canvas.LEFT)
				return -3;
			if (i == Canvas.RIGHT)
				return -4;
			if (i == Canvas.FIRE)
				return -5;
			return key;
		} catch (IllegalArgumentException e) {
			return key;
		}
	}
	
	/**
	 * Replaces the shared instance with a newly built mapper on each call, so keys are re-probed
	 * against the canvas passed in.
	 */
	public static KeyMapper getInstance(Canvas canvas) {
		instance = null;
		return instance = new KeyMapper(canvas);
	}

}
