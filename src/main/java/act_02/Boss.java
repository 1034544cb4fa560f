package act_02;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.IntegrityTable;

// 보스/중형 몬스터 액터 구현

public class Boss extends Actor {
	/**
	 * kind 1 takes its data from stageBossData and its scripts from stageBossScripts. kind 2 takes its
	 * data from fieldBossData and its scripts from fieldBossScripts or moveScript.
	 */
	static final byte MODE_IDLE = 0;
	static final byte MODE_WALK = 1;
	static final byte SCRIPT_ATTACK = 2;
	static final byte SCRIPT_PATROL = 3;
	/**
	 * The CODE_ values are matched against path[0]: onAction sets up their timers, updateBehavior
	 * runs them frame by frame, and canAct returns false for them, so only updateBehavior's
	 * onAction calls end these steps.
	 */
	static final byte CODE_AIMED_SHOT = 50;
	static final byte CODE_FACE_PLAYER = 51;
	static final byte CODE_FAN_VOLLEY = 53;
	static final byte CODE_TELEPORT = 54;
	static final byte CODE_APPROACH_STRIKE = 55;
	static final byte STEP_WAIT = 1;
	static final byte STEP_MOVE = 2;
	static final byte STEP_TURN = 3;
	static final byte STEP_JUMP = 4;
	static final byte STEP_FALL = 5;
	static final byte STEP_LAND = 6;
	static final byte STEP_SHOOT = 7;
	static final byte STEP_HIT = 8;
	static final byte STEP_DIE = 9;
	static final byte STEP_STUN = 10;
	static final byte STEP_RECOVER = 11;
	static final byte STEP_SPAWN = 12;
	static final byte STEP_CALL = 13;
	static final byte STEP_SWAP = 14;
	static final byte STEP_SUMMON = 15;
	static final byte STEP_EXIT = 16;
	static final byte STEP_END = 17;
	static final byte SUB_IDLE = 1;
	static final byte SUB_ATTACK = 2;
	static final byte SUB_DEFEND = 3;
	static final byte SUB_CHARGE = 4;
	static final byte SUB_SPIN = 5;
	static final byte SUB_PULL = 6;
	static final byte SUB_PUSH = 7;
	static final byte SUB_BURST = 8;
	static final byte SUB_SLAM = 9;
	static final byte SUB_BEAM = 10;
	static final byte SUB_ROAR = 11;
	static final byte SUB_CALL = 12;
	static final byte SUB_FLEE = 13;
	/**
	 * updatePosition sets this before each move, and canAct compares the sign of (prevX - endX)
	 * with that of (x - endX) to detect that a walk went past its target.
	 */
	int prevX; // 이동 전 X 좌표(목표 통과 판정용)
	int anchorX; // 이동 기준 X 좌표
	int savedX; // 복귀를 위한 원래 X 좌표
	int savedY; // 복귀를 위한 원래 Y 좌표
	int speed; // 추적형 보스 추적 속도
	int timer2;
	short pendingVx; // 스크립트가 기다리는 다음 이동 값
	short pendingVy; // 스크립트가 기다리는 다음 수직 속도 값
	short jumpGravity = 3; // 하강 중 수직 가속도
	short jumpShotOff; // 0이면 하강 중 탄을 발사
	short accel; // 추적 속도 증가량
	byte bossKind = 0; // 보스 종류
	byte variant; // 같은 보스의 외형/성향 변형값
	byte tier; // 보스 등급/속도 계열
	boolean chasing = false; // 현재 추적 중인지 여부
	Vector events = new Vector();
	short[][] moveScript = null; // 비보스 계열 행동 스크립트
	static final short[] spawnOffsets = { 32, 128, 176, 128, 48, 160, 144, 160, 32, 80, -1, -1, -1, -1, 112, 96 };
	/**
	 * Row 0 is used while facing is 1 and row 1 otherwise, and entry i is fired at the
	 * recoverTimer value in fanShotTimes[i].
	 */
	byte[][] fanAngles = { { 38, 0, 2, 4, 6, 8, 10 }, { 28, 26, 24, 22, 20, 18, 16 } }; // 방향별 탄 발사 각도
	byte[] fanShotTimes = { 20, 20, 20, 20, 20, 20, 20 }; // 탄 발사 시점
	/**
	 * Indexed by bossKind; getBounds uses the first four entries as x offset, y offset, width and
	 * height, and a null row makes getBounds return null, so that kind never enters or leaves the
	 * attack script by overlap.
	 */
	static final short[][] hitBoxes = { null, { -80, -43, 160, 60, 30 }, { 15, -76, 80, 100, 50 }, { -30, -20, 60, 150, 50 }, null, { -70, -50, 140, 30, 20 } }; // 보스/특수 목표 판정 박스
	/**
	 * Row i goes with stageBossData[i]; onAction reads nextScripts[i] for every row of
	 * stageBossData, so that table must not have more rows than this one.
	 */
	static final byte[][] nextScripts = { { 0, 2 }, { 0, 1 }, { 4, 3 } }; // 특정 화면에서 특정 보스가 바꾸는 액션 ID
	short frameRow; // 실제 재생할 애니메이션 인덱스
	/**
	 * Read by frameRowFor: row 1 serves sheet 2, row 0 serves sheet 3, and row 3 serves only
	 * action 0 of bossKind 3 on sheet 1.
	 */
	static final byte[][] actionFrameRows = { { 0, 2, 2, 2, 4, 3, 7, 7, 8, 9, 10, 11, 12, 13, 14, 15 }, { 0, 1, 2, 2, 4, 5, 2, 7, 1, 4, 10, 11, 12, 13, 14, 15, 16, 17 }, { 0, 3, 2, 12, 4, 5, 2, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 }, { 13 } }; // 동작별 애니메이션 매핑 테이블
	/**
	 * Zero means no blink. Action 17 sets it to 1, updateBlink counts it up to 30, and
	 * handleCollision ignores hero shots while it is nonzero.
	 */
	int blinkTimer = 0; // 피격 후 깜빡임 타이머
	int tileX; // 충돌한 타일 X
	int tileY; // 충돌한 타일 Y
	int playerX; // 기준으로 삼은 플레이어 X
	int playerY; // 기준으로 삼은 플레이어 Y
	/**
	 * When a kill counter in recordKill reaches any of these values, the matching level stat gets
	 * its bonus; the counters stop at 80.
	 */
	static final byte[] milestones = { 20, 40, 60, 80 }; // 능력치 증가 기준 단계
	/**
	 * Compared with IntegrityTable.checksums[18] by the guardKeyA methods; being public and
	 * static, any code can change it and switch those methods off.
	 */
	public static int guardKeyA = 1765;
	/**
	 * Compared with IntegrityTable.checksums[19] by the guardKeyB methods in the same way.
	 */
	public static int guardKeyB = 38638;

	/**
	 * A kind other than 1 or 2 leaves stats null, so reading stats[0] throws; that and any other
	 * exception in the body is caught and printed, and the lines after the failure, including
	 * alive = true, are skipped.
	 */
	public Boss(int kind, int index) {
		try {
			short[] stats = null;
			switch (kind) {
			case 1:

				// variant selects the row of stageBossAnimRows and the frame timing in
				// spawnDeathEffects.
				this.variant = (byte) index;
				stats = AssetLoader.stageBossData[index];
				this.scriptId = stats[2]; // 행동 스크립트 번호
				this.energy = stats[3]; // 체력
				this.defence = stats[4]; // 피해 감소값
				this.attackPower = stats[5]; // 공격력
				sheet = (byte) stats[7]; // 이미지 세트
				// The boss starts facing the opposite way from the player's flags value.
				if (Sprite.game.player.flags == 0) // 플레이어 반대 방향을 바라봄
					flags = 1;
				else
					flags = 0;
				break;
			case 2: // 보조 오브젝트 생성
				stats = AssetLoader.fieldBossData[index];
				this.energy = stats[2]; // 체력
				this.attackPower = stats[3]; // 공격력
				this.bossKind = (byte) stats[4]; // 보스 종류
				this.defence = (byte) stats[5]; // 피해 감소값
				sheet = stats[6]; // 이미지 세트
				this.tier = (byte) stats[7]; // 레벨 등급
				moveScript = AssetLoader.fieldBossMoves[index]; // 보스 이동 패턴
				setAction((byte) 0);
				this.scriptId = SCRIPT_PATROL;
				break;
			}

			// kind must be set before onAction, because onAction, setAction and every later step
			// branch on it.
			this.kind = (byte) kind;

			x = stats[0];
			y = stats[1];
			// Starting at -1 makes the increment in onAction land on step 0.
			scriptStep = -1; // 스크립트 진행 위치
			onAction();
			alive = true;
		} catch (Exception e) {
			System.out.println("boss init error = " + e + " type = " + kind);
		}
	}

	void setAction(byte action) {
		if (guardKeyB != IntegrityTable.checksums[19]) {
			return;
		}
		// For kind 1, an action whose stageBossAnimRows entry is -1 is refused outright, so
		// animId, velocities and frames stay as they were.
		switch (kind) {
		case 1:
			if (AssetLoader.stageBossAnimRows[variant][action] == -1) // 애니메이션이 없는 동작
				return;
			switch (action) {
			case 13:
			case 1:
				vx = signed(9); // X 방향 이동 속도
				vy = 0; // Y 방향 이동 속도
				break;
			case 2:
				vx = signed(4); // X 방향 이동 속도
				vy = 0; // Y 방향 이동 속도
				break;
			case 16:
			case 5:
				vx = 0; // X 방향 이동 속도
				vy = 0; // Y 방향 이동 속도
				break;
			case 3:
				vy = -4; // Y 방향 이동 속도
				break;

			case 4:
				vx = 0; // X 방향 이동 속도
				vy = 1; // Y 방향 이동 속도
				break;

			case 7:
				// Action 7 takes the jump velocity that onAction stored from path[1] and path[2],
				// then zeroes the stored pair, so a later action 7 without a new script row starts
				// with zero velocity.
				vx = signed(pendingVx);
				vy = pendingVy;
				pendingVy = pendingVx = 0;
				break;
			case 12:
				visible = true;
				break;
			case 17:
				// Action 17 is the hit reaction set by handleCollision; if the player's swingArmed
				// flag is set it spawns one projectile for map indexes 0 to 2 and then clears the
				// flag for any map index.
				if (Sprite.game.player.swingArmed) {
					switch (Sprite.game.player.mapIndex) {
					case 0:
						Projectile.spawn(x, y - 10, 1, 13, 4);
						break;
					case 1:
						Projectile.spawn(x, y - 10, 1, 13, 4);
						break;
					case 2:
						Projectile.spawn(x, y - 10, 1, 13, 4);
						break;
					}
					Sprite.game.player.swingArmed = false;
				}
				blinkTimer = 1; // 깜빡임
				break;
			default:
				vy = 0; // Y 방향 이동 속도
				vx = 0; // X 방향 이동 속도

				break;
			}
			// Kind 1 takes its frame row from the per-variant table, which the guard at the top
			// already checked is not -1.
			frameRow = AssetLoader.stageBossAnimRows[variant][action];
			break;
		case 2: {
			switch (action) {
			case 11:
				frameRow = action;
				break;
			case 3:
				// On levels 3 and 25 this walk runs at 1 instead of 2.
				if (Sprite.game.levelId != 3 && Sprite.game.levelId != 25) {
					vx = signed(2);

					vy = 0; // Y 방향 이동 속도
					break;
				} else {
					vx = signed(1);

					vy = 0; // Y 방향 이동 속도
				}
				break;
			case 7:
				vx = signed(4);

				vy = 0; // Y 방향 이동 속도
				break;
			case 4:
				vx = 0; // X 방향 이동 속도
				vy = 1; // Y 방향 이동 속도
				break;
			case 2:
				vx = signed(3);

				vy = 0; // Y 방향 이동 속도
				// canAct case 2 measures from this point to decide when the dash has gone far
				// enough.
				anchorX = x; // 이동 기준 X 좌표
				break;
			case 5:
				// Tier 2 jumps straight up at -15; every other tier jumps forward with signed(8)
				// at -20, and accelerate then bends the arc.
				switch (tier) {
				case 2:
					vx = 0; // X 방향 이동 속도
					vy = -15; // Y 방향 이동 속도
					break;

				default:
					vx = signed(8);
					vy = -20; // Y 방향 이동 속도
					break;
				}
				animId = 5; // 애니메이션 ID
				break;
			case 12:
			case 8:
				break;

			case 0:
				vx = 0; // X 방향 이동 속도
				break;
			case 10:
				// Action 10 uses the same swingArmed consumption as action 17 of kind 1; on map
				// index 0 the projectile's height depends on tier (10, 15 or 20 above y) and its
				// last argument on the player's flags (5 for 0, 3 for 1).
				if (Sprite.game.player.swingArmed) {
					switch (Sprite.game.player.mapIndex) {
					case 2:
						Projectile.spawn(x, y - 5, 1, 13, 4);
						break;
					case 1:
						Projectile.spawn(x, y - 5, 1, 13, 4);
						break;
					case 0:
						switch (tier) {
						case 3:
							switch (Sprite.game.player.flags) {
							case 0:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 20, 1, 13, 5);
								break;
							case 1:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 20, 1, 13, 3);
								break;
							}
							break;
						case 2:
							switch (Sprite.game.player.flags) {
							case 0:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 15, 1, 13, 5);
								break;
							case 1:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 15, 1, 13, 3);
								break;
							}
							break;
						case 1:
							switch (Sprite.game.player.flags) {
							case 0:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 10, 1, 13, 5);
								break;
							case 1:
								Projectile.spawn(x - Sprite.game.player.signed(10), y - 10, 1, 13, 3);
								break;
							}
							break;
						}
						break;
					}
					Sprite.game.player.swingArmed = false;
				}
				vx = 0; // X 방향 이동 속도
				break;
			default:
				vy = 0; // Y 방향 이동 속도
				vx = 0; // X 방향 이동 속도
				break;
			}
			frameRow = action;
			break;
		}
		}

		animId = action; // 애니메이션 ID
		// For kind 2 the frame row always comes from frameRowFor, replacing whatever the switch
		// above set.
		if (kind == 2)
			frameRow = frameRowFor(animId, sheet);
		// Resetting frameTimer and taking frames[0] makes every action change restart its
		// animation, even when the same action is set again.
		frames = AssetLoader.actorAnims[sheet][frameRow]; // 현재 애니메이션의 그림 테이블
		frameTimer = 0;
		frameIndex = frames[frameTimer];
	}

	/**
	 * sheetId is the sprite sheet. Sheet 2 accepts actions 0-17, sheet 3 accepts 0-15, and any other
	 * sheet except 1 maps to 0.
	 */
	byte frameRowFor(int action, int sheetId) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return 0;
		switch (sheetId) {
		case 1: {
			// On sheet 1, bossKind 3 maps action 0 to actionFrameRows[3][0], which is 13; other
			// actions and other bossKinds pass through unchanged.
			switch (this.bossKind) {
			case 3:
				if (action == 0)
					return actionFrameRows[3][action];
				else
					return (byte) action;
			}
			return (byte) action;
		}
		case 2:

			// For example, action 3 on sheet 2 gives actionFrameRows[1][3], which is 2, and action
			// 3 on sheet 3 gives actionFrameRows[0][3], also 2.
			return actionFrameRows[1][action];
		case 3:

			return actionFrameRows[0][action];
		}
		return 0;
	}

	void updateBehavior() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		switch (kind) {
		case 1:
			// Kind 1 handles only the CODE_ steps here; the other codes are finished through
			// canAct.
			switch (path[0]) {
			case CODE_APPROACH_STRIKE:
				switch (recoverTimer) {
				// At recoverTimer 5 the player's x is captured once and the boss turns toward it;
				// later player moves do not change the target.
				case 5:
					playerX = Sprite.game.player.x;

					if (x < playerX)
						setFlags((byte) 0, (byte) 1, 5);
					else
						setFlags((byte) 0, (byte) 0, 6);
					break;
				// At 10 the boss strikes on the spot (action 6) if within 30 px of the captured x,
				// and otherwise dashes with action 13, which moves at signed(9).
				case 10:
					if (Math.abs(x - playerX) <= 30)
						setAction((byte) 6);
					else
						setAction((byte) 13);
					break;
				}

				// From timer 5 on, reaching or passing the captured x in the facing direction
				// snaps the boss onto it and stops it; for example, x 100 facing 1 with playerX
				// 140 stops once x is 140 or more.
				if (recoverTimer >= 5 && ((getFacing((byte) 0) == 1 && x >= playerX) || (getFacing((byte) 0) == 0 && x <= playerX))) {
					x = playerX;
					setAction(MODE_IDLE);
				}

				if (recoverTimer > recoverLimit)
					onAction();
				break;
			case CODE_FAN_VOLLEY: {
				byte[] angles = getFacing((byte) 0) == 1 ? fanAngles[0] : fanAngles[1];
				// Every entry of fanShotTimes is 20, so all seven angles in the row fire on the same
				// frame as one fan.
				for (int i = 0; i < fanShotTimes.length; i++) {
					if (recoverTimer == fanShotTimes[i])
						Bullet.createWithAngle(angles[i], 6, 2, x + signed(13), y, 1, 3, Sprite.game.enemyShots, 3);
				}
				if (recoverTimer > recoverLimit)
					onAction();
				break;
			}
			// Turns toward the player and moves to the next step in the same frame, so this step
			// takes a single frame.
			case CODE_FACE_PLAYER:
				if (Sprite.game.player.x > x)
					setFlags((byte) 0, (byte) 1, 1);
				else
					setFlags((byte) 0, (byte) 0, 2);
				onAction();
				break;
			case CODE_AIMED_SHOT:
				// The aimed shot fires only on level 7, with path[1] as shot speed; the step ends
				// right away on any level.
				switch (Sprite.game.levelId) {
				case 7:
					fireShot(1, path[1]);
					break;
				}
				onAction();
				break;
			// The teleport is a timeline on recoverTimer: 10 saves the position and plays 11, 50
			// reappears beside the player with 12, 64 plays 9, 74 plays 11 again, 124 returns to
			// the saved spot with 12, and recoverLimit 130 ends the step.
			case CODE_TELEPORT:
				switch (recoverTimer) {
				case 10:
					savedX = x; // 복귀를 위한 원래 X 좌표
					savedY = y; // 복귀를 위한 원래 Y 좌표
					setAction((byte) 11);
					break;
				// For example, a player at x 220 facing 0 fails the first test, and 220 is over
				// 200, so the boss lands at 190 facing 1; a player at x 120 facing 1 puts it at
				// 90, also facing 1.
				case 50:
					// 플레이어 등 뒤 또는 앞쪽으로 순간이동
					if (Sprite.game.player.getFacing((byte) 0) == 1 && Sprite.game.player.x >= 50) {
						x = Sprite.game.player.x - 30;
						setFlags((byte) 0, (byte) 1, 3);
					} else {
						if (Sprite.game.player.x <= 240 - 40) {
							x = Sprite.game.player.x + 30;
							setFlags((byte) 0, (byte) 0, 4);
						} else {
							x = Sprite.game.player.x - 30;
							setFlags((byte) 0, (byte) 1, 4);
						}
					}
					y = Sprite.game.player.y;
					setAction((byte) 12);
					break;
				case 74:
					setAction((byte) 11);
					break;
				case 124:
					x = savedX; // 복귀를 위한 원래 X 좌표
					y = savedY; // 복귀를 위한 원래 Y 좌표
					setAction((byte) 12);
					break;
				case 64:

					setAction((byte) 9);
					break;
				default:
					break;
				}
				if (recoverTimer > recoverLimit)
					onAction();
				break;
			}
			break;
		case 2:
			// Kind 2 switches scripts by overlap: bounds touching the player's hit box start the
			// attack script, and losing contact after chasing is set returns to patrol.
			switch (scriptId) {
			case SCRIPT_PATROL:
				// 충돌 처리
				if ((getBounds() != null && Sprite.intersectsRects(getBounds(),
						Sprite.game.player.getHitBox(true))))
					{
					// The boss turns to face the player before the attack starts, and chasing is
					// cleared so the return check below cannot fire until the attack script has
					// finished once.
					chooseFacing(x);
					chasing = false;
					startScript(SCRIPT_ATTACK);
				}
				break;
			case SCRIPT_ATTACK:
				switch (path[0]) {
				// Code 8 is a lunge: at timer 5 it captures the player's position and sets speed 5
				// and accel 3, at 10 it launches toward that point at speed 8, and at 14 it adds
				// signed(3) to vx and lifts vy by 4.
				case 8:

					switch (recoverTimer) {
					case 5:
						playerX = Sprite.game.player.x;
						playerY = Sprite.game.player.y;
						speed = 5;
						accel = 3;
						break;
					case 10:
						speed += accel;
						int angle = AssetLoader.angleBetween(playerX - x, playerY - y);
						// The index of the second lookup wraps at 40, and adding 10 (a quarter of
						// that) reads the other axis component; with speed 8 and a table entry of
						// 32, vx is 256 >> 6 = 4.
						vx = (speed * AssetLoader.sineTable[angle]) >> 6;
						vy = (speed * AssetLoader.sineTable[(angle + 10) % 40]) >> 6;
						speed = 7;
						break;
					case 14:
						vx += signed(3);
						vy -= 4;
						break;
					}
					if (recoverTimer > recoverLimit)
						onAction();
					break;
				case 12:
					switch (recoverTimer) {
					case 5:
						vy -= 7;
						break;
					}
					if (recoverTimer > recoverLimit)
						onAction();
					break;
				}
				// 충돌 처리
				if ((getBounds() != null && chasing == true
						&& !Sprite.intersectsRects(getBounds(), Sprite.game.player.getHitBox(true)))) {
					 // chasing is set only when the attack script runs to its end, so the boss
					 // goes back to patrol only after a full attack pass and lost contact.
					 startScript(SCRIPT_PATROL);
					}
				break;
			}
			break;
		}
	}

	void chooseFacing(int fromX) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		if (fromX <= Sprite.game.player.x)
			setFlagsShort((byte) 0, (byte) 1);
		else
			setFlagsShort((byte) 0, (byte) 0);
	}

	void updateBlink() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		if (blinkTimer != 0) {
			blinkTimer++;

			if (blinkTimer % 2 == 0)
				visible = true;
			else
				visible = false;
			if (blinkTimer >= 30) {
				blinkTimer = 0;
				visible = true;

			}
		}
	}

	void update() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;

		if (active == false)
			return;

		// frameTimer runs past frameMax only because draw increments it; the overflow is the
		// signal that the current animation has just finished.
		int frameMax = (frames.length - 1); // 프레임 테이블 끝
		switch (kind) {
		case 1:
			try {

				if (frameTimer > frameMax) {

					frameTimer = 0;
					// Only the listed kind 1 animations react to finishing: 6, 9 and 12 fall back
					// to idle, 15 sets speed 6, 14 deactivates the boss and clears the level, and
					// 11 hides it; the rest loop.
					switch (animId) {

					case 6:
					case 9:
						setAction(MODE_IDLE);
						break;
					case 12:
						setAction(MODE_IDLE);
						break;
					case 15:
						speed = 6;
						break;
					case 14:
						active = false;

						Sprite.game.onLevelClear();
						break;
					case 11:
						visible = false;
						break;
					}
				}
				updateBlink();

				// Read after the wrap check so the frame index never goes beyond the table.
				frameIndex = frames[frameTimer];
				spawnDeathEffects();

				// The screen shakes on every update while animation 9 shows frame 6, not once.
				if (animId == 9 && // 전용 프레임 이벤트 처리
						frameIndex == 6)
					Sprite.game.setShake(0, 2, 0, 30); // 화면 흔들림값
				break;
			} catch (Exception e) {
				System.out.println("boss update error = " + e);
				break;
			}
		case 2: {
			if (frameTimer > frameMax) {
				frameTimer = 0;
				switch (animId) {

				case 10:
					// If the player faces the same way as the boss, the boss turns around and,
					// unless bossKind is 3, starts the attack script; the setAction(MODE_IDLE)
					// after it then replaces whatever action that script's first step set.
					if (Sprite.game.player.flags == this.flags) {
						if (flags == 1)
							setFlagsShort((byte) 0, (byte) 0);
						else
							setFlagsShort((byte) 0, (byte) 1);
						if (bossKind != 3)
							startScript(SCRIPT_ATTACK);
					}
					setAction(MODE_IDLE);
					break;

				case 13:
					onAction();
					break;
				case 1:
					setAction(MODE_IDLE);
					break;
				case 6:
					setAction(MODE_IDLE);
					break;
				case 5:
					setAction((byte) 4);
					break;
				// The end of death animation 11 deactivates the boss, rolls one of 14 entries of
				// dropTable (-1 means no drop), and counts tier 2 and tier 3 kills in separate
				// quest flags.
				case 11:
					active = false;

					byte itemId = AssetLoader.dropTable[AssetLoader.randomInt(14)];

					if (itemId != -1) {

						Sprite.game.addEffect(x, y, itemId);
					}
					if (tier == 2)
						AssetLoader.questFlags[1]++;
					if (tier == 3)
						AssetLoader.questFlags[6]++;
					break;
				}
			}
			frameIndex = frames[frameTimer];
			spawnPhaseEffects();

			hitPlayerOnContact();
			break;
		}
		}
		// For kind 2 this is the second contact check in the same update, after the one at the end
		// of case 2.
		hitPlayerOnContact();
		// Movement and behaviour stop during death animations, which are 11 for kind 2 and 14 for
		// kind 1, so the body stays in place while they play.
		if (kind == 2) {
			if (animId != 11) {
				updatePosition();
				applyMovement();
				tick();
				updateBehavior();
			}
		} else {
			if (animId != 14) {
				updatePosition();
				applyMovement();
				tick();
				updateBehavior();
			}
		}

	}

	private void spawnPhaseEffects() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// During death animation 11 one projectile is spawned on frame 9 for tier 1 and on frame 3
		// for tiers 2 and 3; the map index picks its last argument (0, 10 or 7).
		switch (Sprite.game.player.mapIndex) {
		case 0:
			switch (tier) {
			case 1:
				if (animId == 11 && frameTimer == 9)
					Projectile.spawnOwned(x, y, 1, 13, 0, this);
				break;
			case 2:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y - 20 + 4, 1, 13, 0, this);
				break;
			case 3:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y - 20, 1, 13, 0, this);
				break;
			}
			break;
		case 1:
			switch (tier) {
			case 1:
				if (animId == 11 && frameTimer == 9)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			case 2:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			case 3:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			}
			break;
		case 2:
			switch (tier) {
			case 1:
				if (animId == 11 && frameTimer == 9)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			case 2:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			case 3:
				if (animId == 11 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			}
			break;
		}
		if (tier == 3) {
			switch (animId) {
			case 6: {

				int angle = 0;
				// The shot goes at angle 0 when flags is nonzero and at 20 when flags is 0,
				// matching the facing.
				if (flags == 0)
					angle = 20;

				if (frameIndex == 1 && frameTimer == 2) {
					Bullet.createWithAngle(angle, 5, 1, x + signed(8), y - 34, 1, 3, Sprite.game.enemyShots, 0);
				}
				break;
			}
			}
		}
		// Tier 2 fires from a higher hand offset with speed 12, whenever frameTimer is 3 during
		// action 6.
		if (tier == 2) {
			switch (animId) {
			case 6: {

				int angle = 0;
				if (flags == 0)
					angle = 20;
				if (frameTimer == 3)
					Bullet.createWithAngle(angle, 12, 1, x + signed(12), y - 32, 1, 3, Sprite.game.enemyShots, 3);
				break;
			}
			}
		}
		if (tier == 1) {
			// A tier 1 boss whose target x reaches -20 or less is deactivated.
			if (nextX <= -20)
				active = false;
			switch (animId) {
			// During action 9 a tier 1 boss fires one bullet and starts script 4, whose
			// setAction(0) replaces animId 9 in the same call.
			case 9:

				Bullet.createWithAngle(30, 10, 5, x, y, 1, 5, Sprite.game.enemyShots, 3);
				startScript(4);

				break;

			}
		}
	}

	private void spawnDeathEffects() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		// Kind 1 death effect: while animation 14 plays, one projectile is spawned on frame 3 for
		// variant 0 and frame 4 for variants 1 and 2, with the same map-index rule as
		// spawnPhaseEffects.
		switch (Sprite.game.player.mapIndex) {
		case 0:
			switch (variant) {
			case 1:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y - 20, 1, 13, 0, this);
				break;
			case 0:
				if (animId == 14 && frameTimer == 3)
					Projectile.spawnOwned(x, y - 20, 1, 13, 0, this);
				break;
			case 2:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y - 20, 1, 13, 0, this);
				break;
			}
			break;
		case 1:
			switch (variant) {
			case 1:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			case 0:
				if (animId == 14 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			case 2:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y, 1, 13, 10, this);
				break;
			}
			break;
		case 2:
			switch (variant) {
			case 1:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			case 0:
				if (animId == 14 && frameTimer == 3)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			case 2:
				if (animId == 14 && frameTimer == 4)
					Projectile.spawnOwned(x, y, 1, 13, 7, this);
				break;
			}
			break;
		}

	}

	void updatePosition() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// nextX and nextY are only a proposal; handleCollision, snapToSurface and the tile checks
		// in applyMovement may change them before applyMovement copies them into x and y.
		nextX = (x + vx); // 이동하려는 X 좌표
		nextY = (y + vy); // 이동하려는 Y 좌표
		prevX = x;
		handleCollision();
		snapToSurface();
	}

	private void handleCollision() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// Only one hero shot is taken per frame, the one findHitEntity returns.
		Bullet hitbullet = (Bullet) Sprite.game.findHitEntity(getHitBox(true), Sprite.game.heroShots);
		// Hits are ignored during death animation 11 and while blinkTimer runs, so after a kind 1
		// boss enters action 17 it cannot be hit again until the blink ends.
		if (hitbullet != null && animId != 11 && blinkTimer == 0 && hitbullet.alive == true) {

			Sprite.game.player.specialReady = true;
			switch (hitbullet.mode) {
			case Bullet.MODE_STRAIGHT:
				// Straight and boomerang hits spawn effect 8 or 6 depending on the static
				// Bullet.shooterFlags; an arc hit spawns effect 9 at the bullet's own height.
				switch (Bullet.shooterFlags) {
				case 0:
					Projectile.spawnOwned(x, y, 1, 13, 8, this);
					break;
				case 1:
					Projectile.spawnOwned(x, y, 1, 13, 6, this);
					break;
				}
				hitbullet.alive = false;
				break;
			case Bullet.MODE_ARC:
				Projectile.spawnOwned(x, hitbullet.y, 1, 13, 9, this);
				hitbullet.alive = false;
				break;
			// Boomerang shots are not consumed and stay alive after the hit.
			case Bullet.MODE_BOOMERANG:
				switch (Bullet.shooterFlags) {
				case 0:
					Projectile.spawnOwned(x, y, 1, 13, 8, this);
					break;
				case 1:
					Projectile.spawnOwned(x, y, 1, 13, 6, this);
					break;
				}
				break;
			}
			// Hits here always pass source 2, so recordKill takes its second branch for them. Kind
			// 1 goes to action 17 only if its animation table has that row, because setAction
			// refuses rows that are -1.
			switch (kind) {
			case 1:
				setAction((byte) 17);
				takeDamage(hitbullet.power, 2, hitbullet.mode);
				break;
			case 2:
				setAction((byte) 13);
				takeDamage(hitbullet.power, 2, hitbullet.mode);
				break;
			}
		}
	}

	void snapToSurface() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		if (AssetLoader.slopes == null)
			return;
		int landed;
		int landedIndex = -1;
		int surfaceY = 0; // 발판 위 착지 Y 좌표
		int k = 0; // 반복문 인덱스
		// Each slope is one packed int: bits 21 and up give x, bits 10 to 20 give y, bits 1 to 9
		// give size, and bit 0 gives direction. For example, x 100, y 200, size 32 and direction 1
		// pack as (100 << 21) | (200 << 10) | (32 << 1) | 1.
		while (k < AssetLoader.slopes.length) {
			int platX = (AssetLoader.slopes[k] >> 21) & 2047; // 발판 시작 X 정보
			int platY = (AssetLoader.slopes[k] >> 10) & 2047; // 발판 Y 정보
			int size = (AssetLoader.slopes[k] >> 1) & 511; // 발판 너비/크기 정보
			int slopeDir = (AssetLoader.slopes[k]) & 1; // 발판 기울기 방향

			// Height of a sloped platform at the target x. Type 0 falls from platY+size at the left
			// edge to platY at the right edge, and type 1 rises the other way. For example, platX=100,
			// platY=200, size=32 and nextX=110 give 222 for type 0 and 210 for type 1.
			surfaceY = (slopeDir == 0) ? (platY + size - (this.nextX - platX)) : (platY + (this.nextX - platX));

			// Each slope occupies a size-by-size square. Outside it, if this is the slope the boss
			// stood on and it is not rising, nextY is clamped to that edge's height so the boss
			// steps off at the end of the slope.
			if (nextX < platX || nextX > platX + size || nextY < platY || nextY > platY + size) {
				if (vy >= 0 && Sprite.game.onSlope && slopeIndex == k) {
					if (nextX > platX + size) {
						if (slopeDir == 1)
							nextY = platY + size;
						else
							nextY = platY;
					} else if (nextX < platX) {
						if (slopeDir == 1)
							nextY = platY;
						else
							nextY = platY + size;
					}
				}
				k++; // 반복문 인덱스
				continue;
			} else {
				// Landing tolerance: falling lands within 5 px above the surface, rising or level
				// while moving sideways within 14 px, and standing still within 5 px. For example,
				// surfaceY 222 with vy 2 lands at nextY 217 or below the surface height, but not
				// at 216.
				landed = 0;
				if (vy > 0) {
					if (nextY >= surfaceY - 5)
						landed = 1;
				} else {
					if (vx != 0) {
						if (nextY >= surfaceY - 13)
							landed = 1;
						if (nextY >= surfaceY - 14)
							landed = 1;
					} else {
						if (nextY >= surfaceY - 5)
							landed = 1;
					}
				}

				if (landed != 0) {
					landedIndex = k;
					slopeIndex = (byte) k; // 올라선 발판 인덱스
					Sprite.game.onSlope = true;
					break;
				} else {
					// The loop stops at the first slope whose square contains the target point,
					// landed or not; a miss there leaves landedIndex at -1 and clears the slope
					// state below.
					break;
				}
			}
		}
		if (landedIndex != -1) {
			// Landing ends a fall (4) or a jump arc in idle, but only while not rising.
			if ((animId == 4 || animId == (kind == 1 ? 7 : 5)) && vy >= 0)
				setAction(MODE_IDLE);

			// Jump arcs (7, or 5 for kind 2) are never snapped onto a slope, so the jump can leave it.
			if (animId != (kind == 1 ? 7 : 5) && vy >= 0)
				nextY = surfaceY;
		} else {
			// onSlope lives on Sprite.game, not on this actor, so clearing it here affects
			// every reader of that flag.
			slopeIndex = -1; // 올라선 발판 없음
			Sprite.game.onSlope = false;
		}
	}

	void applyMovement() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		// Movement is frozen outside SCREEN_GAME, but updatePosition has already run, so hits from
		// hero shots still count.
		if (Sprite.game.screenState != GameCanvas.SCREEN_GAME)
			return;
		accelerate();
		moveAxes();
		x = nextX;
		y = nextY;
	}

	void moveAxes() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// These orders decide which axis is corrected first.
		switch (kind) {
		case 1: {
			// Variant 1 of kind 1 runs only the vertical pass, so its nextX is never checked
			// against walls.
			switch (variant) {
			case 1:
				moveVertical();
				break;
			default:
				switch (animId) {
				case 4:
				case 12:
				case 15:
					moveVertical();
					moveHorizontal();
					break;
				default:
					moveHorizontal();
					moveVertical();
					break;
				}
				break;
			}

			break;
		}
		case 2: {
			// Tiers 0 and 5 of kind 2 run only the horizontal pass and tier 1 runs neither, so
			// tier 1 moves wherever its velocity takes it.
			switch (tier) {
			case 0:

			case 5:
				moveHorizontal();
				break;
			case 1:
				break;
			default:
				switch (animId) {
				case 5:
				case 4:
					moveVertical();
					moveHorizontal();
					break;
				default:
					moveHorizontal();
					moveVertical();
					break;
				}
			}
		}
		}
	}

	void moveHorizontal() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		switch (kind) {
		case 1:
		case 2: {
			// A moving boss is checked against walls ahead; a still one is pushed out of any wall
			// it is already overlapping.
			if (vx != 0)
				findTile(0);
			else
				settleOnGround(0);
			break;
		}
		}
	}

	void moveVertical() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		switch (kind) {

		case 1: {
			// Kind 1 checks ceilings while rising; when falling onto ground it returns to idle,
			// and after a jump (7) it also moves to the next script step, because canAct does not
			// finish jumps.
			if (vy < 0)
				findTile(1);
			else if (vy > 0) {
				if (findTile(1)) {
					switch (animId) {
					case 7:
						setAction(MODE_IDLE);
						onAction();
						break;
					default:
						setAction(MODE_IDLE);
						break;
					}
				}
			} else
				settleOnGround(1);
			break;
		}
		case 2: {
			// Kind 2 checks only downward; with vy zero or negative it calls settleOnGround
			// instead, which can start a fall but never checks ceilings.
			if (vy > 0) {
				if (findTile(1)) {
					switch (animId) {
					case 4:
						setAction(MODE_IDLE);
						vy = 0;
						break;
					default:
						break;
					}
				}
			} else
				settleOnGround(1);
			break;
		}
		}
	}

	// 축(0: 수평, 1: 수직)별로 닿은 타일 경계에 맞춰 위치 보정
	boolean findTile(int axis) {
		if (guardKeyA != IntegrityTable.checksums[18])
			return false;
		int edgeOffset;

		if (axis == 0) {
			if (Sprite.game.onSlope) {
				return false;
			}
			// The distance from x to the body's leading edge for the current animation, taken from
			// the size and offset tables at index animId * 2.
			edgeOffset = AssetLoader.bodyBoxSizes[sheet][animId << 1] + AssetLoader.bodyBoxOffsets[sheet][animId << 1]; // 충돌판정 기준폭
			if (vx > 0) {
				int sideTopY = getTile(2)[1];
				int sideBottomY = getTile(3)[1];

				int endCol = Sprite.game.tileColumn(nextX + edgeOffset);
				int startCol = Sprite.game.tileColumn(x);

				// Below 8 px per frame only the destination column is scanned; faster moves scan
				// every column from the current one, so a wall between them is not passed over.
				if (vx < 8)
					startCol = endCol;
				for (int i = startCol; i <= endCol; i++)
					for (int j = sideTopY; j <= sideBottomY; j++) {
						int val = Sprite.game.getTileValue(i, j);
						if (Actor.isWall(val) || val == -5) {
							// Puts the leading edge flush with the wall's left side. For example,
							// column 10 with edgeOffset 12 gives 148. Tile value -5 blocks only in
							// this rightward scan.
							nextX = i * 16 - edgeOffset;
							this.tileX = i;
							this.tileY = j;
							return true;
						}
					}

				return false;
			} else if (vx < 0) {
				int sideTopY = getTile(0)[1];
				int sideBottomY = getTile(1)[1];
				int endCol = Sprite.game.tileColumn(nextX - edgeOffset);
				int startCol = Sprite.game.tileColumn(x);

				if (vx > -8)
					startCol = endCol;
				for (int i = startCol; i >= endCol; i--)
					for (int j = sideTopY; j <= sideBottomY; j++) {
						if (Actor.isWall(Sprite.game.getTileValue(i, j))) {
							// Puts the leading edge flush with the wall's right side. For example,
							// column 10 with edgeOffset 12 gives 188.
							nextX = (i + 1) * 16 + edgeOffset;
							return true;
						}
					}
				return false;
			}

		} else if (axis == 1) { // 타일 Y에 맞춰 캐릭터 위치를 붙임
			if (vy >= 0) {
				int[] cell = getTile(5);
				int firstRow = cell[1];
				int lastRow = firstRow;

				// Faster falls scan more rows: vy 16 or more adds the row above the foot cell, and
				// 22 or more adds the row below. For example, vy 24 with foot row 10 checks rows 9
				// to 11.
				if (vy >= 16)
					firstRow = cell[1] - 1;
				if (vy >= 22)
					lastRow = cell[1] + 1;

				int col = cell[0];

				for (int i = firstRow; i <= lastRow; i++) {
					if (Actor.isHitTile(Sprite.game.getTileValue(col, i), vy)) {
						// Lands with the feet on the top edge of the tile row that was hit.
						nextY = i * 16;
						return true;
					}
				}
				return false;
			} else {
				int[] cell = getTile(6);
				int headRow = cell[1];
				int lowRow = headRow + 1;

				// With vy negative, lowRow equals headRow, so rows headRow + 1 and headRow are
				// checked, lower row first.
				if (vy <= 16) {
					lowRow = cell[1];
				}
				int col = cell[0];
				for (int i = lowRow + 1; i >= headRow; i--) {
					if (Actor.isHitTile(Sprite.game.getTileValue(col, i), vy)) {
						// Puts the body below the ceiling tile, offset by the body height entry;
						// for example, row 5 with height 40 gives 136.
						nextY = (i + 1) * 16 + AssetLoader.bodyBoxSizes[sheet][animId * 2 + 1];
						return true;
					}
				}
				return false;
			}

		}
		return false;
	}

	void settleOnGround(int axis) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		switch (kind) {
		case 1:
			if (axis == 0) {
				int sideX;
				int sideTopY;
				int sideBottomY;
				int edgeOffset = 0;
				edgeOffset = AssetLoader.bodyBoxSizes[sheet][animId << 1] + AssetLoader.bodyBoxOffsets[sheet][animId << 1];
				if (getFacing((byte) 0) == 1) {
					sideTopY = getTile(2)[1];
					sideBottomY = getTile(3)[1];
					sideX = getTile(2)[0];
				} else {
					sideTopY = getTile(0)[1];
					sideBottomY = getTile(1)[1];
					sideX = getTile(0)[0];
				}

				// Only the side the boss faces is checked, from the row below the top cell; for
				// example, facing 1 with sideX 10 and edgeOffset 12 gives nextX 149, and facing 0
				// gives 186.
				for (int j = sideTopY + 1; j <= sideBottomY; j++) {

					if (Actor.isWall(Sprite.game.getTileValue(sideX, j))) {

						if (getFacing((byte) 0) == 1)
							nextX = (sideX) * 16 - edgeOffset + 1;
						else
							nextX = (sideX) * 16 + 16 + edgeOffset - 2;
					}

				}

			} else if (axis == 1) {
				switch (animId) {

				case 0:

					// An idle kind 1 boss with no ground tile below, no slope, nothing attached
					// and a sheet other than 2 or 10 starts falling (action 4).
					if (!findTile(1) && Sprite.game.onSlope == false && !hasAttached()
							&& sheet != 2 && sheet != 10) {
						setAction((byte) 4);
					}
					break;
				default:
					break;
				}
			}
			break;
		case 2:
			if (axis == 0) {
				int sideX;
				int sideTopY;
				int sideBottomY;
				int edgeOffset = 0;
				edgeOffset = AssetLoader.bodyBoxSizes[sheet][animId << 1] + AssetLoader.bodyBoxOffsets[sheet][animId << 1];
				if (getFacing((byte) 0) == 1) {
					sideTopY = getTile(2)[1];
					sideBottomY = getTile(3)[1];
					sideX = getTile(2)[0];
				} else {
					sideTopY = getTile(0)[1];
					sideBottomY = getTile(1)[1];
					sideX = getTile(0)[0];
				}

				for (int j = sideTopY + 1; j <= sideBottomY; j++) {

					if (Actor.isWall(Sprite.game.getTileValue(sideX, j))) {

						if (getFacing((byte) 0) == 1)
							nextX = (sideX) * 16 - edgeOffset + 1;
						else
							nextX = (sideX) * 16 + 16 + edgeOffset - 2;
					}

				}

			} else if (axis == 1) {
				switch (animId) {

				case 0:
				case 2:
				case 3:
					// For kind 2 the same fall test covers actions 0, 2 and 3, with no sheet
					// exceptions.
					if (!findTile(1) && Sprite.game.onSlope == false && !hasAttached()) {
						setAction((byte) 4);
					}
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	void accelerate() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;

		switch (kind) {
		case 1:
			switch (animId) {

			// A fall speeds up by 4 per frame up to 16.
			case 4:
				vy += 4; // 수직 가속도
				if (vy >= 16)
					vy = 16;
				break;
			case 7:
				vy += jumpGravity; // 수직 가속도
				// With jumpShotOff 0, a shot is fired on every frame once vy reaches -8, not only
				// once.
				if (jumpShotOff == 0 && vy >= -8)
					fireShot(2, 6);
				if (vy >= 16) {
					vy = 16;

				}
				break;
			}
			break;
		case 2:
			switch (animId) {
			// Rising slows by 3 per frame, and the frame that reaches zero or above jumps to 1 so
			// the fall starts; for example, -20 goes to -17, -14 and so on, then -2 goes to 1.
			case 5:
				if (vy < 0) {
					vy += 3; // 수직 가속도
					if (vy >= 0)
						vy = 1;
				} else {
					// While falling the cap is checked before adding 6, so 27 becomes 33 for one
					// frame and is set to 28 on the next.
					vy = vy >= 28 ? 28 : vy + 6;
				}
				break;
			case 4:
				vy += 6; // 수직 가속도
				if (vy >= 28)
					vy = 28;
				break;
			// Actions 13 and 10 hold the boss still by zeroing both velocities each frame.
			case 13:
			case 10: {

				vx = 0; // X 방향 이동 속도
				vy = 0; // Y 방향 이동 속도
				break;
			}
			}
			break;
		}
	}

	void shakeDrawX() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// Called once per drawn part, so during action 13 each part moves one px right on even
		// frameTimer values and one px left on odd ones.
		if (animId == 13) {
			if (frameTimer % 2 == 0)
				drawX++;
			else
				drawX--;
		}
	}

	void onAction() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		switch (kind) {
		case 1:

			// kind 1 runs the script stageBossScripts[scriptId], and scriptStep is the step index.
			scriptStep++;
			// For example, with nextScripts row {0, 2} on a matching level, finishing script 0
			// switches to script 2, and finishing script 2 restarts script 2.
			if (scriptStep >= AssetLoader.stageBossScripts[scriptId].length) {
				// At the end the script restarts from step 0 first. Then, if this level matches a
				// person entry and the script number appears in that row of nextScripts, the
				// script is switched to nextScripts[i][1].
				scriptStep = -1;
				onAction();
				for (int i = 0; i < AssetLoader.stageBossData.length; i++) {
					if (Sprite.game.levelId == AssetLoader.stageBossData[i][6])
						for (int k = 0; k < nextScripts[i].length; k++) {
							if (scriptId == nextScripts[i][k])
								startScript(nextScripts[i][1]);
						}
				}
				break;
			} else {
				path = AssetLoader.stageBossScripts[scriptId][scriptStep]; // 사용할 이동 경로
				// A row with a negative code leaves both the action and the timers unchanged, so
				// the previous action keeps running.
				if (path[0] >= 0) {
					switch (path[0]) {
					// Only the default branch calls setAction(path[0]); codes 15, 50, 51, 54, 55
					// and 100 keep the current action, 53 sets idle itself, and 101 only turns the
					// boss.
					case 15:
						recoverTimer = 1; // 행동 복구용 타이머
						recoverLimit = 30;
						break;
					case CODE_AIMED_SHOT:
					case CODE_FACE_PLAYER:
						break;
					case CODE_FAN_VOLLEY:

						recoverTimer = 1; // 행동 복구용 타이머
						recoverLimit = 60;
						setAction(MODE_IDLE);
						setFlags((byte) 0, (byte) path[1], 8);
						break;
					case CODE_TELEPORT:
						recoverTimer = 1; // 행동 복구용 타이머
						recoverLimit = 130;
						break;
					case CODE_APPROACH_STRIKE:
						recoverTimer = 1; // 행동 복구용 타이머
						recoverLimit = 30;
						break;
					// Code 100 waits path[1] timer ticks without changing the action.
					case 100: // 현재 상태 유지
						recoverTimer = 1; // 행동 복구용 타이머
						recoverLimit = path[1];
						break;
					case 101: {
						setFlags((byte) 0, (byte) path[1], 7);
						break;
					}
					default:
						switch (path[0]) {
						case 1:
							if (x < path[1])
								setFlags((byte) 0, (byte) 1, 9);
							else
								setFlags((byte) 0, (byte) 0, 10);
							break;
						case 5:
						case 10:
							recoverTimer = 1; // 행동 복구용 타이머
							recoverLimit = path[1];
							break;
						case 7:
							// A jump row carries {7, vx, vy, gravity, shotOff}; the stored values
							// are read by setAction(7) right after and by accelerate while the
							// jump lasts.
							pendingVx = path[1];
							pendingVy = path[2];
							jumpGravity = path[3];
							jumpShotOff = path[4];
							break;
						}
						setAction((byte) path[0]); // 사용할 이동 모드
						break;
					}
				}
				break;
			}
		case 2:

			// A kind 2 step can start a new script through the end-of-script branch, and that
			// script then begins at its own step 0.
			scriptStep++;
			// Script 3 runs the boss's own moveScript, and every other script number reads
			// fieldBossScripts[bossKind][script].
			if ((scriptId != SCRIPT_PATROL && scriptStep >= AssetLoader.fieldBossScripts[bossKind][scriptId].length)
					|| (scriptId == SCRIPT_PATROL && scriptStep >= moveScript.length)) {
				// 스크립트가 끝나면 다음 페이즈로 전환

				switch (scriptId) {
				// The scripts cycle patrol (3) to 1 to 0 and back to patrol; the attack script (2)
				// sets chasing and loops until updateBehavior switches back to patrol.
				case 0:

					startScript(SCRIPT_PATROL);
					break;
				case 1:

					visible = true;
					startScript(0);
					break;
				case SCRIPT_ATTACK:
					chasing = true;
					scriptStep = -1;
					onAction();
					break;
				case SCRIPT_PATROL:
					startScript(1);
					break;
				default:
					scriptStep = -1;
					onAction();
					break;

				}
				break;
			} else {

				path = (scriptId == SCRIPT_PATROL) ? moveScript[scriptStep] : AssetLoader.fieldBossScripts[bossKind][scriptId][scriptStep]; // 사용할 이동 경로

				switch (path[0]) {
				// Code 1 does not cut into action 10, and it also deals contact damage right away.
				case 1:
					if (animId != 10)
						setAction((byte) 1);
					hitPlayerOnContact();
					break;
				// Codes 12 and 8 set a timer of path[1] ticks; canAct never ends them, so
				// updateBehavior's recoverTimer checks must.
				case 12:
				case 8:
					recoverTimer = 1; // 행동 복구용 타이머
					recoverLimit = path[1];
					setAction((byte) path[0]);
					break;
				case 100: // 현재 상태 유지
					recoverTimer = 1; // 행동 복구용 타이머
					recoverLimit = path[1];

					break;
				case 101: {
					setFlags((byte) 0, (byte) path[1], 11);
					break;
				}
				default:
					setAction((byte) path[0]);
					break;
				}
				break;
			}
		}
	}

	void hitPlayerOnContact() {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// Contact damage uses attackPower. It is skipped while the player's cooldownTimer is
		// set or the player is in animId 14.
		if (Sprite.game.player.cooldownTimer == 0 && Sprite.game.player.animId != 14) {
			// Kind 1 hurts only during certain actions: 7 and 15 use the body hit box, 9, 6, 13
			// and 1 use the attack box, and others deal no contact damage.
			switch (kind) {
			case 1:
				switch (animId) {
				case 7:
				case 15:
					Sprite.game.hurtPlayer(getHitBox(false), attackPower);
					break;

				case 9:
				case 6:
				case 13:
				case 1:

					Sprite.game.hurtPlayer(getAttackBox(), attackPower);
					break;
				}
				break;
			case 2:

				// Tier 2 hits with the attack box during actions 1 and 2; every other tier and
				// action uses the body hit box.
				switch (tier) {
				case 2:
					switch (animId) {
					case 1:
					case 2:

						Sprite.game.hurtPlayer(getAttackBox(), attackPower);
						break;
					default:
						Sprite.game.hurtPlayer(getHitBox(true), attackPower);
						break;
					}
					break;
				default:

					Sprite.game.hurtPlayer(getHitBox(true), attackPower);
					break;
				}
				break;
			}

		}
	}

	int[] getBounds() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return null;
		int[] box = new int[4]; // {x, y, width, height} 형태의 충돌 박스
		if (hitBoxes[bossKind] == null)
			return null;

		box[0] = x + hitBoxes[bossKind][0];
		box[1] = y + hitBoxes[bossKind][1];
		box[2] = hitBoxes[bossKind][2];
		box[3] = hitBoxes[bossKind][3];
		// Facing 0 mirrors the box around x; for example, bossKind 2 at x 200 gives a left edge of
		// 215 facing 1 and 200 - 15 - 80 = 105 facing 0.
		if (getFacing((byte) 0) == 0)
			box[0] = x - hitBoxes[bossKind][0] - box[2];

		return box;
	}

	void drawFrames(Graphics graphics) {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		short[] clip = new short[4];
		short[] parts;
		int camX = Sprite.game.cameraX; // 카메라 기준 X 좌표
		int camY = Sprite.game.cameraY; // 카메라 기준 Y 좌표
		byte transform = 0; // 그리기 변환값
		parts = AssetLoader.actorParts[sheet][frameIndex];
		// Each part takes four shorts: image index, clip number, x offset and y offset. The first
		// two are signed, and their signs feed Sprite.quadrant, so absolute values are used for
		// indexing.
		for (int i = 0; i < parts.length / 4; i++) {

			int base = i * 4;
			// Clip numbers are 1-based and each clip holds four shorts in actorClips.
			int clipStart = (Math.abs(parts[base + 1]) - 1) * 4;
			for (int j = 0; j < 4; j++) {
				clip[j] = AssetLoader.actorClips[sheet][clipStart + j];
			}

			// Facing 0 mirrors the part's offset and subtracts clip[2]; for example, x 200, camX
			// 0, offset 10 and clip[2] 30 give 210 facing 1 and 160 facing 0.
			drawX = getFacing((byte) 0) == 1 ? x - camX + parts[base + 2]
					: x - clip[2] - parts[base + 2] - camX;

			drawY = y + parts[base + 3] - camY;

			transform = Sprite.quadrant(parts[base], parts[base + 1]);

			image = Sprite.game.titleImages[Math.abs(parts[base])];
			// Some kind 2 bosses swap the sheet image for a fixed title image: bossKind 4 on sheet
			// 1 uses image 12, and bossKind 5 on sheet 3 uses image 11.
			switch (kind) {
			case 2:
				switch (sheet) {
				case 1:
					switch (bossKind) {
					case 4:
						image = Sprite.game.titleImages[12];
						break;

					}
					break;
				case 3:
					switch (bossKind) {
					case 0:
						image = Sprite.game.titleImages[Math.abs(parts[base])];
						break;
					case 5:
						image = Sprite.game.titleImages[11];
						break;

					}
					break;
				}
				break;

			}

			shakeDrawX();

			if (getFacing((byte) 0) == 1)
				AssetLoader.drawFrame(graphics, clip, drawX, drawY, transform, image);
			else
				AssetLoader.drawMirrored(graphics, clip, drawX, drawY, transform, image);

		}
	}

	void draw(Graphics graphics) {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;

		if (active == true) {
			if (visible == true)
				drawFrames(graphics);
		}

		// frameTimer advances here even while the boss is inactive or hidden, and only in game
		// states 2 and 4; update relies on this counter to detect animation ends.
		if (Sprite.game.gameState == 2 || Sprite.game.gameState == 4)
			frameTimer++;

	}

	boolean canAct() {
		if (guardKeyA != IntegrityTable.checksums[18])
			return false;
		switch (kind) {
		case 2: {
			// For kind 2, true means the current step is done; walks (7 and 3) head for x =
			// path[1] and turn toward it when needed.
			switch (path[0]) {
			case 7: {
				short endX = path[1];
				if (x == endX) {
					setAction(MODE_IDLE);
					return true;
				} else {
					if (prevX < endX && getFacing((byte) 0) != 1)
						setFlagsShort((byte) 0, (byte) 1);
					else if (prevX > endX && getFacing((byte) 0) != 0)
						setFlagsShort((byte) 0, (byte) 0);

					vx = signed(vx);

					if (animId == MODE_IDLE)
						setAction((byte) 7);

					// A negative product means x crossed the target during this frame; for
					// example, prevX 95, endX 100 and x 103 give -5 * 3 < 0, so x snaps to 100.
					if ((prevX - endX) * (x - endX) < 0) {
						x = path[1];
						setAction(MODE_IDLE);

						return true;
					}
				}
				break;
			}
			// Codes 8 and 12 are never finished here; their timers are checked in updateBehavior.
			case 8:
			case 12: {

				return false;
			}
			case 100:
				if (recoverTimer > recoverLimit)
					return true;
				break;
			case 2: {
				short endX = path[1];

				// The dash ends once the distance run from anchorX reaches the remaining distance
				// to the player; for example, anchorX 100, x 140 and player x 150 give 40 >= 10.
				if (Math.abs(x - anchorX) >= Math.abs(x - Sprite.game.player.x))
					return true;
				break;
			}
			case 3: {
				short endX = path[1];
				if (x == endX) {
					setAction(MODE_IDLE);
					return true;
				} else {
					if (prevX < endX && getFacing((byte) 0) != 1)
						setFlags((byte) 0, (byte) 1, 14);
					else if (prevX > endX && getFacing((byte) 0) != 0)
						setFlags((byte) 0, (byte) 0, 15);
					vx = signed(vx);

					if (animId == MODE_IDLE)
						setAction((byte) 3);

					if ((prevX - endX) * (x - endX) < 0) {
						x = path[1];
						setAction(MODE_IDLE);

						return true;
					}
				}
				break;
			}
			default:
				if (frameTimer >= frames.length - 1)
					return true;
				break;
			}
			break;
		}
		case 1: {
			switch (path[0]) {
			// For kind 1, code 3 rises until y reaches path[1] and then switches to action 5.
			case 3:
				if (y <= path[1]) {
					setAction((byte) 5);
					return true;
				}
				break;
			case 1:
			case 2: {
				if ((getFacing((byte) 0) == 1 && x >= path[1]) || (getFacing((byte) 0) == 0 && x <= path[1])) {
					x = path[1];
					setAction(MODE_IDLE);
					return true;
				}
				break;
			}
			case 5:
			case 10:
			case 15:
			case 100:

				if (recoverTimer > recoverLimit)
					return true;
				break;

			// A fall ends when the foot cell or the row above it is a ground tile, or when the
			// boss is on a slope or has something attached.
			case 4:
				if (vy >= 0) {
					int[] cell = getTile(5);
					int firstRow = cell[1] - 1;
					int lastRow = cell[1];
					int col = cell[0];

					for (int i = firstRow; i <= lastRow; i++)
						if (Actor.isHitTile(Sprite.game.getTileValue(col, i), vy) || Sprite.game.onSlope
								|| hasAttached()) {
							return true;
						}
				}
				break;
			case CODE_AIMED_SHOT:
			case CODE_FACE_PLAYER:
			case CODE_FAN_VOLLEY:
			case CODE_TELEPORT:
			case CODE_APPROACH_STRIKE:
				return false;
			default:
				if (frameTimer >= frames.length - 1)
					return true;
				break;
			}
			// If the step's action was replaced by idle, for example after a hit animation, the
			// step's action is set again, except for the wait and turn codes 100 and 101.
			if (animId == MODE_IDLE)
				if (animId != path[0] && path[0] != 100 && path[0] != 101)
					setAction((byte) path[0]);
		}
			break;

		}

		return false;
	}

	void fireShot(int shotAnim, int shotSpeed) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		int angle;

		angle = AssetLoader.angleBetween(Sprite.game.player.x - x, Sprite.game.player.y - y);
		// An angleBetween result of 40 fires nothing.
		if (angle == 40)
			return;
		// shotAnim 1 and 2 differ only in the seventh argument to createWithAngle; any other value
		// fires nothing.
		switch (shotAnim) {

		case 1:
			Bullet.createWithAngle(angle, shotSpeed, 1, x + signed(13), y - 10, 1, 1, Sprite.game.enemyShots, 3);

			break;
		case 2:
			Bullet.createWithAngle(angle, shotSpeed, 1, x + signed(13), y - 10, 1, 2, Sprite.game.enemyShots, 3);
			break;

		}
	}

	/**
	 * 행동 스크립트를 바꾸고 처음부터 다시 진행한다.
	 *
	 * @param script 새 행동 스크립트 번호
	 */
	void startScript(int script) {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
		switch (kind) {
		case 1:
			scriptStep = -1;
			scriptId = (short) script;
			onAction();
			break;
		case 2:
			scriptStep = -1;
			scriptId = (short) script;
			// Kind 2 resets to action 0 before the first step, so a step that keeps the current
			// action (such as 100) starts from idle.
			setAction((byte) 0);
			onAction();
			break;
		}
	}

	void takeDamage(int attack, int source, int weapon) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		applyDamage(attack, source, weapon);
	}

	void applyDamage(int attack, int source, int weapon) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// Damage is attack minus defence, and 1 only when that difference is negative. Attack
		// 5 against defence 2 deals 3, attack 2 against 2 deals 0, and attack 1 against 2 deals 1.
		energy -= (attack - defence) >= 0 ? (attack - defence) : 1;
		// Every hit that leaves energy at 0 or below runs recordKill and sets the death action
		// again.
		if (energy <= 0) {

			recordKill(source, weapon);

			switch (kind) {
			case 2:
				setAction((byte) 11);
				break;
			case 1:
				setAction((byte) 14);
				break;
			}
		}

	}

	private void recordKill(int source, int weapon) {
		if (guardKeyB != IntegrityTable.checksums[19])
			return;
		// Each kill raises one counter in baseStats, chosen by source and weapon, until it reaches
		// 80; reaching a milestone raises the matching levelStats by a fixed amount: 2 for source
		// 1, and 8, 4 or 6 for source 2 weapons 4, 3 or 0, and 2.
		switch (source) {
		case 1:
			switch (weapon) {
			case 1:
				if (Sprite.game.player.baseStats[0][1] < 80) {
					Sprite.game.player.baseStats[0][1]++;
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[0][1] == milestones[d])
							Sprite.game.player.levelStats[0][1] += 2;
					}
				}
				break;
			case 0:
				if (Sprite.game.player.baseStats[0][0] < 80) {
					Sprite.game.player.baseStats[0][0]++;
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[0][0] == milestones[d])
							Sprite.game.player.levelStats[0][0] += 2;
					}
				}
				break;
			case 2:
				if (Sprite.game.player.baseStats[0][2] < 80) {
					Sprite.game.player.baseStats[0][2]++;
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[0][2] == milestones[d])
							Sprite.game.player.levelStats[0][2] += 2;
					}
				}
				break;
			}
			break;
		case 2:
			switch (weapon) {
			case 4:
				if (Sprite.game.player.baseStats[1][1] < 80) {
					Sprite.game.player.baseStats[1][1]++;
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[1][1] == milestones[d])
							Sprite.game.player.levelStats[1][1] += 8;
					}
				}
				// The quest counters rise on every kill with weapons 4, 3 or 0, and 2, even after
				// the stat counter has reached 80.
				AssetLoader.questCounters[3] += 1;
				break;
			case 3:
			case 0:
				if (Sprite.game.player.baseStats[1][0] < 80) {
					Sprite.game.player.baseStats[1][0]++;
					// For example, baseStats[1][0] going from 39 to 40 matches milestone 40 and
					// adds 4 to levelStats[1][0].
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[1][0] == milestones[d])
							Sprite.game.player.levelStats[1][0] += 4;
					}
				}
				AssetLoader.questCounters[0] += 1;
				break;
			case 2:
				AssetLoader.questCounters[8] += 1;
				if (Sprite.game.player.baseStats[1][2] < 80) {
					Sprite.game.player.baseStats[1][2]++;
					for (int d = 0; d < milestones.length; d++) {
						if (Sprite.game.player.baseStats[1][2] == milestones[d])
							Sprite.game.player.levelStats[1][2] += 6;
					}
				}
				break;
			}
			break;
		}
	}

	void animate(int step) {
		if (guardKeyA != IntegrityTable.checksums[18])
			return;
	}

}
