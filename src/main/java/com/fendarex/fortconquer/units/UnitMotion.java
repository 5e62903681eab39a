/*
 * Builds keyframe animations for each body part of each unit, per camp, race and part, from motion
 * data held in FlashMotionCache. init must run first. It stores the AssetManager and fills the
 * cache, either from a packed asset or by parsing every part's XML. It then reads reference head,
 * chest and right-arm positions out of that cache. initCampModifiersWithSpeed turns one part's key
 * frames into AndEngine entity modifiers grouped by animation phase, each with a mirrored twin,
 * and initCampModifiers packs six of those groups into a caller-owned table; unitPartExist gates
 * which combinations are loaded or built, and the name-building methods share one static
 * StringBuffer.
 */
package com.fendarex.fortconquer.units;

import android.content.Context;
import android.content.res.AssetManager;

import com.fendarex.andplugin.FlashMotionCache;
import com.fendarex.fortconquer.GameActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.util.modifier.IModifier;

public abstract class UnitMotion {
	/**
	 * Key-frame index at which the attack phase begins; indices below it belong to the pre-attack
	 * phase.
	 */
	public static final int ATTACK_FRAME_START = 24;

	/**
	 * Frames per second used to turn a gap between key-frame indices into seconds, e.g. a gap of 6
	 * frames lasts 6 / 24 = 0.25 s.
	 */
	public static final float FRAME_RATE = 24;

	// 各阵营攻击帧的长度
	public static final float ATTACK_RATE_LEN_1[] = { 29, 21, 36 };
	public static final float ATTACK_RATE_LEN_2[] = { 41, 21, 36 };

	// 欢呼帧开始位置
	public static final int CELE_FRAME_START[] = { 96, 68, 61 };

	/**
	 * Set once by init and needed by initCampMotionInfo and initMotionInfos to open files under
	 * gfx/xml/.
	 */
	protected static AssetManager mAssetManager;

	/**
	 * Resolves the cached motion for one part, or null when the part has no animation here. It is
	 * synchronized on the class, so concurrent callers of this method do not interleave their
	 * writes to sStringBuffer.
	 */
	protected static synchronized FlashMotionCache.MotionInfo getMotionInfo(
			int camp, int race, int part) {
		FlashMotionCache.MotionInfo motionInfo = null;

		String[] raceNames = UnitConstants.sCampRaceNames[camp];
		String[] partNames = UnitConstants.sCampPartNames[camp];

		// Default cache key is "<raceName>_<partName>.xml", the same file name initCampMotionInfo
		// registers.
		sStringBuffer.setLength(0);
		sStringBuffer.append(raceNames[race]);
		sStringBuffer.append("_");
		sStringBuffer.append(partNames[part]);
		sStringBuffer.append(".xml");

		// Part 15 has per-camp handling: camp 2 uses its own file, camp 0 race 3 uses the shared
		// gorilla attack file, and every other camp/race gets null; part 14 always yields null.
		if (part == 15) {
			if (camp == 2)
				motionInfo = FlashMotionCache.INSTANCE
						.getMotionInfos(sStringBuffer.toString());
			else if (camp == 0 && race == 3)
				motionInfo = FlashMotionCache.INSTANCE
						.getMotionInfos("Gorilla_attack_1.xml");
		} else if (part == 14) {
		} else if (part == 16) {
			// Parts 16 and 17 yield null for camp 2 and for combinations unitPartExist rejects.
			if (camp != 2 && unitPartExist(camp, race, part))
				motionInfo = FlashMotionCache.INSTANCE
						.getMotionInfos(sStringBuffer.toString());
		} else if (part == 17) {
			if (camp != 2 && unitPartExist(camp, race, part))
				motionInfo = FlashMotionCache.INSTANCE
						.getMotionInfos(sStringBuffer.toString());
		} else if (part == 18) {
			// Parts 18 to 21 are shared effect animations whose file does not depend on camp or
			// race.
			motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("Blood.xml");
		} else if (part == 19) {
			motionInfo = FlashMotionCache.INSTANCE.getMotionInfos("ghost.xml");
		} else if (part == 20) {
			motionInfo = FlashMotionCache.INSTANCE
					.getMotionInfos("die_effect.xml");
		} else if (part == 21) {
			motionInfo = FlashMotionCache.INSTANCE
					.getMotionInfos("die_blood.xml");
		} else {
			motionInfo = FlashMotionCache.INSTANCE.getMotionInfos(sStringBuffer
					.toString());
		}

		return motionInfo;
	}

	/**
	 * Order matters: the asset manager must be set before loading, and the reference positions are
	 * read from the cache that initMotionInfos fills.
	 */
	public static void init(GameActivity activity) {

		mAssetManager = activity.getAssets();

		initMotionInfos(activity);
		initRefPartPositions();
	}

	/**
	 * Builds modifiers at normal speed with rotation unlocked. Only slots 0 to 5 (pre-attack,
	 * attack and pre-celebration, each with its mirror) are copied into
	 * modifiers[slot][race][part]; the other six groups are dropped. Parts that do not exist or
	 * have no motion leave their entries untouched.
	 */
	protected static void initCampModifiers(int camp, int raceDisp,
			int partDisp, IEntityModifier[][][][] modifiers) {
		for (int race = 0; race < raceDisp; race++) {
			for (int part = 0; part < partDisp; part++) {
				IEntityModifier[][] modifiersInfo = initCampModifiersWithSpeed(
						camp, race, part, 1.0f, false);

				if (modifiersInfo != null) {
					modifiers[0][race][part] = modifiersInfo[0];
					modifiers[1][race][part] = modifiersInfo[1];
					modifiers[2][race][part] = modifiersInfo[2];
					modifiers[3][race][part] = modifiersInfo[3];
					modifiers[4][race][part] = modifiersInfo[4];
					modifiers[5][race][part] = modifiersInfo[5];
				}
			}
		}
	}

	/**
	 * Returns 12 arrays in pairs of normal and mirrored modifiers: 0/1 pre-attack, 2/3 attack, 4/5
	 * pre-celebration, 6/7 celebration, 8/9 attack start, 10/11 celebration start. Any group may
	 * be null when it has no frames. The whole result is null when the part does not exist or has
	 * no motion.
	 */
	protected static IEntityModifier[][] initCampModifiersWithSpeed(int camp,
			int race, int part, float soarSpeed, boolean lockRotate) {
		// soarSpeed multiplies every non-celebration duration, so 2.0 plays twice as slowly; zero
		// or negative values fall back to 1.0.
		IEntityModifier[][] modifiers = new IEntityModifier[12][];

		if (soarSpeed <= 0.0f) {
			soarSpeed = 1.0f;
		}

		if (!unitPartExist(camp, race, part)) {
			modifiers = null;
		} else {
			FlashMotionCache.MotionInfo motionInfo = getMotionInfo(camp, race,
					part);

			if (motionInfo != null) {
				// The first pass only counts frames per phase and records where each phase starts
				// in keyFrameCache. The second pass writes into slot iFrame minus that start, so
				// each phase's key frames must be stored consecutively for the indices to fit.
				int motionKeyFrames = motionInfo.keyFrameCache.size();

				int preAttackFrames = 0;
				int attackFrames = 0;
				int preCeleFrames = 0;
				int celeFrames = 0;
				FlashMotionCache.KeyFrameInfo keyFrameInfo;

				int firstPreAttackFrame = 0;
				int firstAttackFrame = 0;
				int firstPreCeleFrame = 0;
				int firstCeleFrame = 0;

				// 统计攻击前、攻击、欢呼前、欢呼各阶段的关键帧数
				for (int iKeyFrame = 0; iKeyFrame < motionKeyFrames; iKeyFrame++) {
					keyFrameInfo = motionInfo.keyFrameCache.get(iKeyFrame);
					// Index 0 is the initial pose and is never a phase frame.
					if (keyFrameInfo.index == 0) {
						continue;
					}
					if (keyFrameInfo.index < ATTACK_FRAME_START) {
						preAttackFrames += 1;

						// A phase start found at list position 0 would read as unset; in practice
						// position 0 is the skipped index-0 frame.
						if (firstPreAttackFrame == 0)
							firstPreAttackFrame = iKeyFrame;
					} else if (keyFrameInfo.index == ATTACK_FRAME_START) {
						// Boundary frames (the attack start, the frame right after the attack, and
						// the celebration start) are not counted in any array. For camp 0 this
						// means attack 25..53, boundary 54, pre-celebration 55..95, celebration
						// start 96, and celebration 97..200.
						continue;
					} else if (keyFrameInfo.index <= ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[camp]) {
						attackFrames += 1;
						if (firstAttackFrame == 0)
							firstAttackFrame = iKeyFrame;
					} else if (keyFrameInfo.index == ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[camp] + 1) {
						continue;
					} else if (keyFrameInfo.index < CELE_FRAME_START[camp]) {
						preCeleFrames += 1;
						if (firstPreCeleFrame == 0)
							firstPreCeleFrame = iKeyFrame;
					} else if (keyFrameInfo.index == CELE_FRAME_START[camp]) {
						continue;
					} else if (keyFrameInfo.index > 200) {

					} else {
						// Frames past index 200 are neither counted here nor stored in the second
						// pass.
						celeFrames += 1;
						if (firstCeleFrame == 0)
							firstCeleFrame = iKeyFrame;
					}
				}

				IEntityModifier[] phaseAttackModifiers = null;
				IEntityModifier[] phaseAttackModifiersReverse = null;

				IEntityModifier[] attackModifiers = null;
				IEntityModifier[] attackModifiersReverse = null;

				IEntityModifier[] phaseCeleModifiers = null;
				IEntityModifier[] phaseCeleModifiersReverse = null;

				IEntityModifier[] celeModifiers = null;
				IEntityModifier[] celeModifiersReverse = null;

				IEntityModifier[] attackStartModifiers = null;
				IEntityModifier[] attackStartModifiersReverse = null;

				IEntityModifier[] celeStartModifiers = null;
				IEntityModifier[] celeStartModifiersReverse = null;

				// Arrays are allocated only for phases with frames, so a phase with no frames
				// stays null in the result.
				if (preAttackFrames > 0) {
					phaseAttackModifiers = new IEntityModifier[preAttackFrames];
					phaseAttackModifiersReverse = new IEntityModifier[preAttackFrames];
				}
				if (attackFrames > 0) {
					attackModifiers = new IEntityModifier[attackFrames];
					attackModifiersReverse = new IEntityModifier[attackFrames];
				}
				if (preCeleFrames > 0) {
					phaseCeleModifiers = new IEntityModifier[preCeleFrames];
					phaseCeleModifiersReverse = new IEntityModifier[preCeleFrames];
				}
				if (celeFrames > 0) {
					celeModifiers = new IEntityModifier[celeFrames];
					celeModifiersReverse = new IEntityModifier[celeFrames];
				}

				// --------------------------- 实例化所有帧的动画

				// 从动画的初始旋转和缩放参数开始
				float currentRotate = motionInfo.pRotation;
				// currentRotate and the current scales track the pose reached so far, so each
				// frame animates from the previous target rather than from a fixed start.
				float currentScaleX = motionInfo.pScaleX;
				float currentScaleY = motionInfo.pScaleY;
				// Index of the last stored frame; its gap to the current index gives the frame's
				// duration.
				int lastFrameIndex = 0;
				boolean bCeleFlag = false;

				// Starts at 1 because each step compares a frame with the one before it.
				for (int iFrame = 1; iFrame < motionKeyFrames; iFrame++) {
					FlashMotionCache.KeyFrameInfo prevKeyFrameInfo = motionInfo.keyFrameCache
							.get(iFrame - 1);
					keyFrameInfo = motionInfo.keyFrameCache.get(iFrame);

					int curFrameIndex = keyFrameInfo.index;

					if (curFrameIndex == 0) {
						continue;
					}

					// 欢呼的第一帧回到动画的第一帧
					if (!bCeleFlag && curFrameIndex >= CELE_FRAME_START[camp]) {
						// The first frame at or past the celebration start targets frame 0,
						// snapping the part back to its initial pose.
						keyFrameInfo = motionInfo.keyFrameCache.get(0);
					}

					// Zero scales are rewritten to 1 directly in the key-frame objects held by
					// motionInfo, so the change persists for any later use of the same objects.
					if (keyFrameInfo.pScaleX == 0) {
						keyFrameInfo.pScaleX = 1;
					}
					if (keyFrameInfo.pScaleY == 0) {
						keyFrameInfo.pScaleY = 1;
					}
					if (prevKeyFrameInfo.pScaleX == 0) {
						prevKeyFrameInfo.pScaleX = 1;
					}
					if (prevKeyFrameInfo.pScaleY == 0) {
						prevKeyFrameInfo.pScaleY = 1;
					}

					// 该帧的总持续时间，即两帧的时间间隔
					float curDuration = (curFrameIndex - lastFrameIndex)
							/ FRAME_RATE * soarSpeed;
					// The celebration snap lasts a single frame (1/24 s times soarSpeed). Later
					// celebration frames ignore soarSpeed: a gap of 12 frames is always 0.5 s.
					if (!bCeleFlag && curFrameIndex >= CELE_FRAME_START[camp]) {
						curDuration = 1.0f / FRAME_RATE * soarSpeed;
					} else if (curFrameIndex > CELE_FRAME_START[camp]) {
						curDuration = (curFrameIndex - lastFrameIndex)
								/ FRAME_RATE;
					}

					RotationModifier rotationModifier = null;
					RotationModifier rotationModifierReverse = null;
					MoveByModifier moveModifier = null;
					MoveByModifier moveModifierReverse = null;
					ScaleModifier scaleModifier = null;
					ScaleModifier scaleModifierReverse = null;
					IEntityModifier fadeModifier = null;
					IEntityModifier fadeModifierReverse = null;

					// 部位1总是生成旋转，其它部位在未锁定旋转且角度有变化时生成
					if (part == 1
							|| (!lockRotate && keyFrameInfo.rotation != 360.0f && (Math
									.abs(motionInfo.pRotation
											+ keyFrameInfo.rotation
											- currentRotate) >= 1.0f))) {
						// Target angles are absolute, the base rotation plus the frame's rotation.
						// A frame rotation of exactly 360 or a change under 1 degree produces no
						// rotation, except for part 1.
						float destRotate = motionInfo.pRotation
								+ keyFrameInfo.rotation;
						rotationModifier = new RotationModifier(curDuration,
								currentRotate, destRotate);
						rotationModifierReverse = new RotationModifier(
								curDuration, -currentRotate, -destRotate);

						// The celebration snap does not advance currentRotate, so the first
						// celebration frame still rotates from the pose before the snap.
						if (bCeleFlag || curFrameIndex < CELE_FRAME_START[camp])
							currentRotate = destRotate;
					}

					// Position is animated as a relative move, and only when x or y changes by at
					// least 0.1.
					if (Math.abs(keyFrameInfo.pX - prevKeyFrameInfo.pX) >= 0.1f
							|| Math.abs(keyFrameInfo.pY - prevKeyFrameInfo.pY) >= 0.1f) {
						moveModifier = new MoveByModifier(curDuration,
								keyFrameInfo.pX - prevKeyFrameInfo.pX,
								keyFrameInfo.pY - prevKeyFrameInfo.pY);
						// The mirrored move negates only x, and the mirrored rotation negates both
						// angles, flipping the motion about the vertical axis.
						moveModifierReverse = new MoveByModifier(curDuration,
								-(keyFrameInfo.pX - prevKeyFrameInfo.pX),
								keyFrameInfo.pY - prevKeyFrameInfo.pY);
					}

					// Scale changes under 0.02 on both axes are ignored; targets are the frame
					// scale times the base scale, e.g. 1.2 * 0.5 = 0.6.
					if (Math.abs(keyFrameInfo.pScaleX
							- prevKeyFrameInfo.pScaleX) >= 0.02f
							|| Math.abs(keyFrameInfo.pScaleY
									- prevKeyFrameInfo.pScaleY) >= 0.02f) {
						float destScaleX = keyFrameInfo.pScaleX
								* motionInfo.pScaleX;
						float destScaleY = keyFrameInfo.pScaleY
								* motionInfo.pScaleY;

						scaleModifier = new ScaleModifier(curDuration,
								currentScaleX, destScaleX, currentScaleY,
								destScaleY);
						// Scaling is the same when mirrored, so both arrays share one instance.
						scaleModifierReverse = scaleModifier;

						if (bCeleFlag || curFrameIndex < CELE_FRAME_START[camp]) {
							currentScaleX = destScaleX;
							currentScaleY = destScaleY;
						}
					}

					// A fade is made only when visibility flips between the previous and current
					// frame; two blank or two visible frames in a row get none.
					if (keyFrameInfo.bBlank) {
						if (!prevKeyFrameInfo.bBlank) {
							fadeModifier = new FadeOutModifier(curDuration,
									new IEntityModifier.IEntityModifierListener() {

										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pEntity) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pEntity) {
											// Hides the entity after the fade so it stops drawing,
											// not just sits at zero alpha.
											pEntity.setVisible(false);
										}
									});
						}
						fadeModifierReverse = fadeModifier;
					} else if (!keyFrameInfo.bBlank) {
						if (prevKeyFrameInfo.bBlank) {
							fadeModifier = new FadeInModifier(curDuration,
									new IEntityModifier.IEntityModifierListener() {

										@Override
										public void onModifierStarted(
												IModifier<IEntity> pModifier,
												IEntity pEntity) {
										}

										@Override
										public void onModifierFinished(
												IModifier<IEntity> pModifier,
												IEntity pEntity) {
											// Restores full alpha as well as visibility once the
											// fade-in ends.
											pEntity.setVisible(true);
											pEntity.setAlpha(1.0f);
										}
									});
						}
						fadeModifierReverse = fadeModifier;
					}

					IEntityModifier modifier = null;
					IEntityModifier modifierReverse = null;
					// 如果有Fade效果，则Fade的优先级最高,即fade出现，其它参数均失效
					if (fadeModifier != null) {
						modifier = fadeModifier;
						modifierReverse = fadeModifierReverse;
					} else if (rotationModifier != null && moveModifier != null
							&& scaleModifier != null) {
						// Rotation, move and scale for the same frame run in parallel so they
						// share one duration.
						modifier = new ParallelEntityModifier(rotationModifier,
								moveModifier, scaleModifier);
						modifierReverse = new ParallelEntityModifier(
								rotationModifierReverse, moveModifierReverse,
								scaleModifierReverse);
					} else if (rotationModifier != null && moveModifier != null) {
						modifier = new ParallelEntityModifier(moveModifier,
								rotationModifier);
						modifierReverse = new ParallelEntityModifier(
								rotationModifierReverse, moveModifierReverse);
					} else if (rotationModifier != null && scaleModifier != null) {
						modifier = new ParallelEntityModifier(rotationModifier,
								scaleModifier);
						modifierReverse = new ParallelEntityModifier(
								rotationModifierReverse, scaleModifierReverse);
					} else if (moveModifier != null && scaleModifier != null) {
						modifier = new ParallelEntityModifier(moveModifier,
								scaleModifier);
						modifierReverse = new ParallelEntityModifier(
								moveModifierReverse, scaleModifierReverse);
					} else if (rotationModifier != null) {
						modifier = rotationModifier;
						modifierReverse = rotationModifierReverse;
					} else if (moveModifier != null) {
						modifier = moveModifier;
						modifierReverse = moveModifierReverse;
					} else if (scaleModifier != null) {
						modifier = scaleModifier;
						modifierReverse = scaleModifierReverse;
					} else {
						// A frame with no visible change still waits out its duration, keeping
						// later frames on schedule.
						modifier = new DelayModifier(curDuration);
						modifierReverse = modifier;
					}

					// Sorts the built modifier into its phase using the same index ranges as the
					// counting pass; lastFrameIndex advances even for boundary frames so the next
					// duration is measured from them.
					if (curFrameIndex < ATTACK_FRAME_START) {
						// 一轮攻击帧之前的帧
						phaseAttackModifiers[iFrame - firstPreAttackFrame] = modifier;
						// The first pre-attack frame lands in slot 0 because firstPreAttackFrame
						// is its list position.
						phaseAttackModifiersReverse[iFrame
								- firstPreAttackFrame] = modifierReverse;
						lastFrameIndex = curFrameIndex;
					} else if (curFrameIndex == ATTACK_FRAME_START) {
						// The attack-start frame is kept on its own as a one-element group.
						attackStartModifiers = new IEntityModifier[] { modifier };
						attackStartModifiersReverse = new IEntityModifier[] { modifierReverse };

						lastFrameIndex = curFrameIndex;
					} else if (curFrameIndex <= ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[camp]) {
						// 一轮攻击帧
						attackModifiers[iFrame - firstAttackFrame] = modifier;
						attackModifiersReverse[iFrame - firstAttackFrame] = modifierReverse;
						lastFrameIndex = curFrameIndex;
					} else if (!bCeleFlag
							&& curFrameIndex >= CELE_FRAME_START[camp]) {
						// Stores the celebration snap as its own group and sets bCeleFlag, so
						// later celebration frames are treated as normal frames.
						celeStartModifiers = new IEntityModifier[] { modifier };
						celeStartModifiersReverse = new IEntityModifier[] { modifierReverse };

						bCeleFlag = true;
						lastFrameIndex = curFrameIndex;
					} else if (curFrameIndex == ATTACK_FRAME_START
							+ ATTACK_RATE_LEN_1[camp] + 1) {
						// The frame right after the attack only moves the time base forward; its
						// modifier is discarded.
						lastFrameIndex = curFrameIndex;
					} else if (curFrameIndex < CELE_FRAME_START[camp]) {
						// 一轮攻击帧和欢呼之间
						phaseCeleModifiers[iFrame - firstPreCeleFrame] = modifier;
						phaseCeleModifiersReverse[iFrame - firstPreCeleFrame] = modifierReverse;

						lastFrameIndex = curFrameIndex;
					} else if (curFrameIndex == CELE_FRAME_START[camp]) {
						continue;
					} else if (curFrameIndex > CELE_FRAME_START[camp] && curFrameIndex <= 200) {
						// 欢呼帧
						celeModifiers[iFrame - firstCeleFrame] = modifier;
						celeModifiersReverse[iFrame - firstCeleFrame] = modifierReverse;

						lastFrameIndex = curFrameIndex;
					}
				}

				// Fills the result in the fixed slot order that initCampModifiers and other
				// callers index by.
				modifiers[0] = phaseAttackModifiers;
				modifiers[1] = phaseAttackModifiersReverse;

				modifiers[2] = attackModifiers;
				modifiers[3] = attackModifiersReverse;

				modifiers[4] = phaseCeleModifiers;
				modifiers[5] = phaseCeleModifiersReverse;

				modifiers[6] = celeModifiers;
				modifiers[7] = celeModifiersReverse;

				modifiers[8] = attackStartModifiers;
				modifiers[9] = attackStartModifiersReverse;

				modifiers[10] = celeStartModifiers;
				modifiers[11] = celeStartModifiersReverse;
			} else {
				modifiers = null;
			}
		}
		return modifiers;
	}

	// 初始化某一阵营的身体部位信息
	protected static void initCampMotionInfo(int camp, int raceDisp,
			int partDisp) {
		// Registers every existing part's motion in FlashMotionCache, reading
		// "gfx/xml/<raceName>/<raceName>_<partName>.xml" by default.
		String[] raceNames = UnitConstants.sCampRaceNames[camp];
		String[] partNames = UnitConstants.sCampPartNames[camp];

		String path;
		String xmlFileName;

		for (int race = 0; race < raceDisp; race++) {
			for (int part = 0; part < partDisp; part++) {
				if (unitPartExist(camp, race, part)) {
					sStringBuffer.setLength(0);
					sStringBuffer.append("gfx/xml/").append(raceNames[race])
							.append("/");
					path = sStringBuffer.toString();

					sStringBuffer.setLength(0);
					sStringBuffer.append(raceNames[race]).append("_")
							.append(partNames[part]).append(".xml");
					xmlFileName = sStringBuffer.toString();

					// Unlike getMotionInfo, part 15 here loads the gorilla attack file for every
					// camp 0 or 1 race except camp 0 race 3, and loads nothing for that one.
					if (part == 15) {
						if (camp == 2) {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, path, xmlFileName);
						} else if (camp == 0 && race == 3) {
						} else {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, "gfx/xml/Gorilla/",
									"Gorilla_attack_1.xml");
						}

					} else if (part == 14) {
					} else if (part == 16) {
						if (camp != 2 && unitPartExist(camp, race, part))
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, path, xmlFileName);
					} else if (part == 17) {
						if (camp != 2 && unitPartExist(camp, race, part)) {
							FlashMotionCache.INSTANCE.initMotionInfos(
									mAssetManager, path, xmlFileName);
						}
					} else if (part == 18) {
						// Effect parts load from the shared gfx/xml/ folder and can be registered
						// once per race; the cache key stays the bare file name.
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "Blood.xml");
					} else if (part == 19) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "ghost.xml");
					} else if (part == 20) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "die_effect.xml");
					} else if (part == 21) {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								"gfx/xml/", "die_blood.xml");
					} else {
						FlashMotionCache.INSTANCE.initMotionInfos(mAssetManager,
								path, xmlFileName);
					}
				}
			}
		}
	}

	// 初始化某阵营中所有部件的基准位置----------------------------------~~~~~~~
	protected static void initCampPartPosition(int camp, int raceDisp,
			int partId, Vector2[] refPartPosition, Vector2[] refPartCenter) {
		// Reads one part's motion from the cache for each race, so the cache must already be
		// filled by initMotionInfos.
		String[] raceNames = UnitConstants.sCampRaceNames[camp];
		String[] partNames = UnitConstants.sCampPartNames[camp];

		for (int race = 0; race < raceDisp; race++) {
			sStringBuffer.setLength(0);
			sStringBuffer.append(raceNames[race]).append("_")
					.append(partNames[partId]).append(".xml");
			// Uses the default "<race>_<part>.xml" key directly, bypassing the part-specific rules
			// in getMotionInfo.
			FlashMotionCache.MotionInfo motionInfo = FlashMotionCache.INSTANCE
					.getMotionInfos(sStringBuffer.toString());

			// 中心点和第一帧偏移坐标值
			float centerX = motionInfo.width * motionInfo.geomPointX
					+ motionInfo.left;
			float centerY = motionInfo.height * motionInfo.geomPointY
					+ motionInfo.top;

			// The position is the motion's own pX/pY. The center is the bounding box scaled by the
			// geometry point plus its offset, e.g. width 40, geomPointX 0.5, left -10 gives
			// centerX 10.
			float posX = motionInfo.pX;
			float posY = motionInfo.pY;

			refPartPosition[race] = new Vector2();
			refPartPosition[race].x = posX;
			refPartPosition[race].y = posY;

			// refPartCenter is optional; pass null to record positions only.
			if (refPartCenter != null) {
				refPartCenter[race] = new Vector2();
				refPartCenter[race].x = centerX;
				refPartCenter[race].y = centerY;
			}
		}
	}

	// 保存或初始化动画数据：优先读取打包的数据，失败时从xml解析并保存
	protected static void initMotionInfos(GameActivity activity) {
		// Prefers the prebuilt AllMotions.oos asset, which skips XML parsing.
		try {
			InputStream allMotionsInput = mAssetManager
					.open("gfx/xml/AllMotions.oos");
			FlashMotionCache.INSTANCE.restoreMotionData(allMotionsInput);
			allMotionsInput.close();
		} catch (IOException e) {
			e.printStackTrace();

			// The fallback parses camp 0 (8 races by 23 parts), camp 1 (8 by 27) and camp 2 (4 by
			// 32), with unitPartExist filtering each pair.
			initCampMotionInfo(0, 8, 23);
			initCampMotionInfo(1, 8, 27);
			initCampMotionInfo(2, 4, 32);

			FileOutputStream allMotionsOutput;
			try {
				// Writes the parsed cache to the app's private file storage; a failed save is
				// logged and the cache stays usable in memory.
				allMotionsOutput = activity.openFileOutput("AllMotions.oos",
						Context.MODE_PRIVATE);
				FlashMotionCache.INSTANCE.saveMotionData(allMotionsOutput);
				allMotionsOutput.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Reference arrays are indexed by race within the camp: 8 races for camps 0 and 1, 4 for camp
	 * 2.
	 */
	protected static final Vector2 sBipedHeadPosition[] = new Vector2[8];
	protected static final Vector2 sBipedHeadCenter[] = new Vector2[8];
	protected static final Vector2 sBipedChestPosition[] = new Vector2[8];
	protected static final Vector2 sBipedChestCenter[] = new Vector2[8];
	protected static final Vector2 sBipedRArmPosition[] = new Vector2[8];
	protected static final Vector2 sBipedRArmCenter[] = new Vector2[8];

	protected static final Vector2 sQuadHeadPosition[] = new Vector2[8];
	protected static final Vector2 sQuadHeadCenter[] = new Vector2[8];
	protected static final Vector2 sQuadChestPosition[] = new Vector2[8];
	protected static final Vector2 sQuadChestCenter[] = new Vector2[8];

	protected static final Vector2 sDragonHeadPosition[] = new Vector2[4];
	protected static final Vector2 sDragonHeadCenter[] = new Vector2[4];
	protected static final Vector2 sDragonChestPosition[] = new Vector2[4];
	protected static final Vector2 sDragonChestCenter[] = new Vector2[4];

	// 计算各兵种头部、胸部（双足兵种另加右臂）的基准位置和中心点的位置
	protected static void initRefPartPositions() {
		// Part 0 gives the head, part 2 the chest, and part 7 (camp 0 only) the right arm, each
		// with its center.
		initCampPartPosition(0, 8, 0, sBipedHeadPosition, sBipedHeadCenter);
		initCampPartPosition(1, 8, 0, sQuadHeadPosition, sQuadHeadCenter);
		initCampPartPosition(2, 4, 0, sDragonHeadPosition, sDragonHeadCenter);

		initCampPartPosition(0, 8, 2, sBipedChestPosition, sBipedChestCenter);
		initCampPartPosition(1, 8, 2, sQuadChestPosition, sQuadChestCenter);
		initCampPartPosition(2, 4, 2, sDragonChestPosition, sDragonChestCenter);

		initCampPartPosition(0, 8, 7, sBipedRArmPosition, sBipedRArmCenter);
	}

	/**
	 * Shared scratch buffer for building file names; each user resets it with setLength(0) before
	 * appending.
	 */
	protected static final StringBuffer sStringBuffer = new StringBuffer();

	/**
	 * Every part exists unless a rule below removes it. Races are compared as global ids,
	 * CAMP_RACE_START[camp] + race.
	 */
	public static boolean unitPartExist(int camp, int race, int part) {
		boolean bExist = true;
		// Camp 1 parts 24 and 25 exist only for global race 12.
		if ((camp == 1) && (part == 24 || part == 25))
			if (UnitConstants.CAMP_RACE_START[camp] + race == 12)
				bExist = true;
			else
				bExist = false;

		if (camp == 1) {
			// Part 26 exists in camp 1 only for global race 15, and never in camp 2; camp 0 is not
			// restricted.
			if (part == 26 && (UnitConstants.CAMP_RACE_START[camp] + race != 15)) {
				bExist = false;
			}
		}

		// Part 1 is removed for races listed in UNIT_RACE_NO_MOUTH. Arrays.binarySearch gives a
		// defined answer only if that array is sorted ascending.
		if (part == 1) {
			if (Arrays.binarySearch(UnitConstants.UNIT_RACE_NO_MOUTH,
					UnitConstants.CAMP_RACE_START[camp] + race) >= 0)
				bExist = false;
		}

		if ((camp == 0) && (part == 3)) {
			// Camp 0 part 3 is removed when the race's tail type is 0; in camp 1 it is removed for
			// global race 15.
			if (UnitConstants.sBipudTailType[race] == 0) {
				bExist = false;
			}
		}

		if ((camp == 1) && (part == 3)) {
			if (UnitConstants.CAMP_RACE_START[camp] + race == 15) {
				bExist = false;
			}
		}

		// Camp 0 part 22 exists only for race 3.
		if ((camp == 0) && (part == 22)) {
			if (race != 3) {
				bExist = false;
			}
		}

		if ((camp == 2) && (part == 26)) {
			bExist = false;
		}
		// Only the first rule can set true, and every later rule only clears, so any failing rule
		// makes the part absent.
		return bExist;
	}
}
