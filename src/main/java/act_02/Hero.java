package act_02;

import javax.microedition.lcdui.Graphics;

import unnamed.IntegrityTable;

public class Hero extends Actor {
	static final byte IDLE = 0;
	static final byte WALK = 1;
	static final byte JUMP = 2;
	static final byte FALL = 3;
	static final byte HURT = 4;
	static final byte DEAD = 5;
	static final byte ATTACK = 6;
	static final byte GUARD = 7;
	static final byte CROUCH = 8;
	static final byte DASH = 9;
	static final byte CLIMB = 10;
	static final byte SWIM = 11;
	static final byte SPECIAL = 12;
	static final byte RECOVER = 13;
	static final byte STUN = 14;
	static final byte KNOCKBACK = 15;
	static final byte CHARGE = 16;
	static final byte EXIT = 61;
	static int actionFlags;
	static int pendingLevel;
	int lastInput;
	int targetX;
	int targetY;
	int prevX;
	int prevY;
	int powerRegenTimer;
	int healthRegenTimer;
	int sequenceIndex = 0;
	byte lastBonusType = -1;
	byte mapIndex;
	static int dropThroughTimer;
	short maxEnergy;
	short level;
	short exp;
	byte sameInputCount = 0;
	byte cooldownTimer;
	static final byte[] stats;
	byte jumpCount;
	static boolean attackQueued;
	static boolean retreatFlag;
	boolean swingArmed = false;
	Chaser crateUnderfoot;
	Trigger plateUnderfoot;
	Strap conveyor = null;
	int[][] baseStats = new int[2][3];
	int[][] levelStats = new int[2][3];
	int[] regenBonus = new int[2];
	int[] timers = new int[2];
	byte[] specialCosts = {10, 20, 35};
	byte[] specialKinds = {9, 10, 11};
	byte[] pickupsPerEnergyUp = {49, 59, 69};
	byte[] leversHit = {-1, -1, -1, -1, -1};
	byte[] currentSequence;
	byte[][] contactDamage = {{5, 6, 7}, {7, 10, 11}, {7, 10, 11}, {7, 10, 11}, {7, 9, 10}};
	byte[][] rewardsGranted = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
	static final byte[][] frameIndexTable;
	static final byte[][] slopeTable;
	boolean specialReady = true;
	int comboTimer;
	int maxComboTimer = 4;
	int counterTimer;
	int maxCounterTimer = 4;
	int invulnTimer = 0;
	boolean comboPending;
	boolean knockbackRising = true;
	boolean fallingBack = false;
	int swingHits;
	byte bonusType;
	int savedX;
	int savedY;
	public static int guardKey8 = 50833;
	public static int guardKey9 = 43181;
	public static int guardKey10 = 29599;
	public static int guardKey11 = 39803;
	public static int guardKey12 = 3636;
	public static int guardKey13 = 16230;

	/**
	 * stats is static, so this resets values shared by every Hero. stats[9] and stats[10] start at
	 * 100 as the amount and cap used by updateTimers, and stats[5] starts at 3.
	 * GameCanvas.statValues must be at least as large as baseStats (2 by 3).
	 */
	public void resetStats() {
		// Every method starts with a check like this. If the key differs from its IntegrityTable
		// entry, the method does nothing and returns false or 0.
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		this.stats[0] = 0;
		this.stats[1] = 0;
		this.stats[5] = 3;
		this.stats[6] = 0;
		this.stats[8] = 0;
		this.stats[10] = 100;
		this.stats[9] = 100;
		this.stats[11] = 8;
		this.stats[12] = 0;
		this.levelStats[0][0] = 0;
		this.levelStats[0][1] = 0;
		this.levelStats[0][2] = 0;
		this.levelStats[1][0] = 15;
		this.levelStats[1][1] = 6;
		this.levelStats[1][2] = 40;

		int row;
		for(row = 0; row < this.baseStats.length; ++row) {
			for(int col = 0; col < this.baseStats[row].length; ++col) {
				GameCanvas.statValues[row][col] = this.baseStats[row][col];
			}
		}

		for(row = 0; row < this.regenBonus.length; ++row) {
			this.regenBonus[row] = 0;
		}

		this.maxEnergy = 50;
		this.energy = 50;
	}

	/**
	 * stats[3] is written on the static array, so each new Hero overwrites it.
	 */
	public Hero() {
		this.kind = 0;
		this.setAction((byte)0);
		this.setFlagsShort((byte)0, (byte)1);
		this.sheet = 0;
		this.stats[3] = 50;
		this.alive = true;
	}

	void update() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		// Nothing runs in game state 3, which checkStoryItems enters when it opens a dialog. Script
		// stepping runs only in game state 4.
		if(Sprite.game.gameState != 3) {
			this.updateAnimation();
			this.tickCooldown();
			this.updateTimers();
			this.checkRetreat();
			if(Sprite.game.gameState == 4) {
				this.handleStepEnd();
				this.tick();
			}

		}
	}

	private void handleStepEnd() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		// A 61 step ends only in states 0 or 2. If the hero is attached, the script advances;
		// otherwise script scriptId + 1 starts.
		switch(this.path[0]) {
		case 61:
			if(this.animId == 2 || this.animId == 0) {
				if(this.hasAttached()) {
					this.onAction();
				} else {
					this.startScript(this.scriptId + 1);
				}
			}
		default:
		}
	}

	void setPosition(int x, int y) {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		this.x = x;
		this.y = y;
	}

	void startScript(int scriptIndex) {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		this.scriptStep = -1;
		// The cast through byte wraps indexes above 127 to negatives (130 becomes -126), so script
		// indexes must stay within 0 to 127.
		this.scriptId = (byte)scriptIndex;
		this.onAction();
	}

	private void checkRetreat() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		// respawnTimer only advances while retreatFlag is set and stats[5] is positive, because
		// the && short-circuits. The respawn fires on the 22nd such update, since values 0 through
		// 20 fail the test.
		if(retreatFlag && this.stats[5] > 0 && Sprite.game.respawnTimer++ > 20) {
			Sprite.doorTracker.applyTo(this);
			this.active = true;
			this.cooldownTimer = 1;
			Sprite.game.respawnTimer = 0;
			retreatFlag = false;
			// Respawn restores energy to the full maxEnergy. The cooldownTimer of 1 set above
			// keeps contact damage off for 19 updates.
			this.energy = this.maxEnergy;
			this.setAction((byte)0);
		}

	}

	/**
	 * A nonzero cooldownTimer counts up each update and wraps to 0 at 20. Setting it to 1
	 * therefore gives 19 updates in which checkContactDamage skips all contact damage.
	 */
	void tickCooldown() {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		if(this.cooldownTimer != 0) {
			++this.cooldownTimer;
			if(this.cooldownTimer >= 20) {
				this.cooldownTimer = 0;
			}
		}

	}

	/**
	 * repeated is true when the same nonzero input came last time. Many branches act only on a
	 * fresh press, and sameInputCount > 1 lets a held input retrigger. Bits 0 to 2 of actionFlags
	 * are set on every input.
	 */
	void handleInput(int action) {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		// Once set to 1 below, the counter climbs by one per input and is cleared on the input
		// that sees 5. It therefore stays nonzero for five further inputs.
		if(dropThroughTimer != 0 && dropThroughTimer++ >= 5) {
			dropThroughTimer = 0;
		}

		actionFlags |= 7;
		boolean repeated = this.isRepeatedInput(action);
		int[] tile;
		switch(action) {
		case 1:
			switch(this.animId) {
			case 0:
				tile = this.getTile(4);
				if(!repeated) {
					// Touching a door enters game state 10. Otherwise state 5 starts unless the
					// tile at getTile(4) is 2 or -2.
					if(!Sprite.game.hitsDoor(this.getHitBox(true))) {
						if(Sprite.game.getTileValue(tile[0], tile[1]) != 2 && Sprite.game.getTileValue(tile[0], tile[1]) != -2) {
							this.setAction((byte)5);
						}
					} else {
						Sprite.game.changeGameState((byte)10);
					}
				}
				break;
			case 1:
				this.setAction((byte)4);
				break;
			case 2:
				tile = this.getTile(4);
				if(this.tileIs(4, 1) || Sprite.game.getTileValue(tile[0], tile[1]) == 5) {
					this.setAction((byte)0);
				}

				switch(action) {
				case 3:
					this.setAction((byte)7);
					break;
				case 4:
					this.setAction((byte)7);
					break;
				default:
					break;
				}
				break;
			case 4:
				if(!repeated) {
					this.setAction((byte)4);
				}
				break;
			case 5:
				if(!repeated) {
					this.setAction((byte)5);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch(this.animId) {
			case 0:
				this.setAction((byte)2);
				break;
			case 2:
				if(this.hasAttached() && (!repeated || this.sameInputCount > 1)) {
					this.setAction((byte)3);
				}

				tile = this.getTile(5);
				if(Sprite.game.getTileValue(tile[0], tile[1]) == 5 && (!repeated || this.sameInputCount > 1)) {
					this.setAction((byte)3);
					dropThroughTimer = 1;
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			switch(this.animId) {
			case 0:
				if(this.getFacing((byte)0) == 1) {
					this.setFlagsShort((byte)0, (byte)0);
				}

				this.setAction((byte)1);
				break;
			case 1:
				this.vx = this.signed(8);
				break;
			case 2:
				if(this.getFacing((byte)0) == 1) {
					this.setFlagsShort((byte)0, (byte)0);
				} else {
					this.setAction((byte)7);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 15:
				if(this.getFacing((byte)0) == 1) {
					this.setFlagsShort((byte)0, (byte)0);
				} else {
					this.vx = -6;
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			switch(this.animId) {
			case 0:
				if(this.getFacing((byte)0) == 0) {
					this.setFlagsShort((byte)0, (byte)1);
				}

				this.setAction((byte)1);
				break;
			case 1:
				this.vx = this.signed(8);
				break;
			case 2:
				if(this.getFacing((byte)0) == 0) {
					this.setFlagsShort((byte)0, (byte)1);
				} else {
					this.setAction((byte)7);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 15:
				if(this.getFacing((byte)0) == 0) {
					this.setFlagsShort((byte)0, (byte)1);
				} else {
					this.vx = 6;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
			// Input 7 starts an attack: state 8 from standing, 16 from state 2, and 10 from states
			// 3, 4, 5 and 15. swingHits is reset so tryAttack can land one hit. During states 8
			// or 9 it only queues the next swing.
			AssetLoader.questCounters[7] = 1;
			switch(this.animId) {
			case 0:
				if(!repeated) {
					this.setAction((byte)8);
					this.swingArmed = true;
					this.swingHits = 0;
				}
				break;
			case 2:
				this.setAction((byte)16);
				this.swingArmed = true;
				break;
			case 3:
			case 4:
			case 5:
			case 15:
				if(!repeated) {
					this.setAction((byte)10);
					this.swingArmed = true;
					this.swingHits = 0;
				}
				break;
			case 8:
				if(!repeated) {
					attackQueued = true;
				}
				break;
			case 9:
				if(!repeated) {
					attackQueued = true;
				}
				break;
			default:
				break;
			}
			break;
		case 8:
			this.trySpecial();
			break;
		case 9:
			switch(this.animId) {
			case 0:
			case 1:
			case 2:
				tile = this.getTile(4);
				if(!repeated) {
					if(this.getFacing((byte)0) == 1) {
						this.setFlagsShort((byte)0, (byte)0);
					}

					if(Sprite.game.getTileValue(tile[0], tile[1]) != 2 && Sprite.game.getTileValue(tile[0], tile[1]) != -2) {
						this.setAction((byte)4);
					}
				}
				break;
			case 4:
			case 5:
			case 15:
				if(!repeated) {
					this.setAction((byte)4);
				}
				break;
			default:
				break;
			}
			break;
		case 10:
			switch(this.animId) {
			case 0:
			case 1:
			case 2:
				tile = this.getTile(4);
				if(!repeated) {
					if(this.getFacing((byte)0) == 0) {
						this.setFlagsShort((byte)0, (byte)1);
					}

					if(Sprite.game.getTileValue(tile[0], tile[1]) != 2 && Sprite.game.getTileValue(tile[0], tile[1]) != -2) {
						this.setAction((byte)4);
					}
				}
				break;
			case 4:
			case 5:
			case 15:
				if(!repeated) {
					this.setAction((byte)4);
				}
				break;
			default:
				break;
			}
			break;
		default:
			switch(this.animId) {
			case 1:
			case 6:
				this.setAction((byte)0);
				break;
			case 3:
				this.vx = 0;
				break;
			case 7:
				this.setAction((byte)2);
				break;
			default:
				break;
			}
			break;
		}

		if(this.lastInput == action) {
			++this.sameInputCount;
		} else {
			this.sameInputCount = 0;
		}

		this.lastInput = action;
	}

	void trySpecial() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		AssetLoader.questCounters[5] = 1;
		AssetLoader.questCounters[11] = 1;
		// The special needs stats[9] of at least specialCosts[selectedSpecial] and specialReady.
		// specialReady stays false until a spawn branch, state 11 or state 14 sets it again.
		if(this.stats[9] >= this.specialCosts[Sprite.game.selectedSpecial] && this.specialReady) {
			this.specialReady = false;
			this.setAction((byte)13);
		}

	}

	/**
	 * Sets velocities for the new state, then stores animId and rewinds the animation to frame
	 * 0, so calling it with the current state restarts the animation. States 4 and 5 may return
	 * early, leaving animId and frames untouched.
	 */
	void setAction(byte state) {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		switch(state) {
		case 0:
			this.vy = 0;
			this.vx = 0;
			this.jumpCount = 0;
			break;
		case 1:
			this.vx = this.signed(8);
			this.vy = 0;
			break;
		case 3:
			this.vx = 0;
			this.vy = 1;
			break;
		case 4:
			// jumpCount counts uses of states 4 and 5 since the last state 0. The first use gives
			// vy -13. The second gives -8, and only when bit 0 of actionFlags is set. A
			// third is refused.
			++this.jumpCount;
			if(this.jumpCount > 2) {
				return;
			}

			if(this.jumpCount == 2 && (actionFlags & 1) == 0) {
				return;
			}

			if(this.jumpCount == 1) {
				this.vy = -13;
				this.vx = this.signed(5);
				break;
			}

			this.vy = -8;
			this.vx = this.signed(5);
			break;
		case 5:
			++this.jumpCount;
			if(this.jumpCount > 2) {
				return;
			}

			if(this.jumpCount == 2 && (actionFlags & 1) == 0) {
				return;
			}

			if(this.jumpCount == 1) {
				this.vy = -13;
				break;
			}

			this.vy = -8;
			break;
		case 6:
			this.vx = this.signed(2);
			this.vy = 0;
			break;
		case 7:
			this.vx = this.signed(3);
			this.vy = 0;
			break;
		case 8:
			if(this.comboTimer != 0) {
				this.setAction((byte)9);
				this.comboTimer = 0;
				return;
			} else if(this.counterTimer != 0) {
				this.setAction((byte)10);
				this.counterTimer = 0;
				return;
			}

			this.vy = 0;
			this.vx = 0;
			break;
		case 11:
			this.cooldownTimer = 1;
			if(this.vy != 0) {
				this.vx = 0;
				this.vy = Math.abs(this.vy);
				break;
			}

			this.vx = -this.signed(3);
			break;
		case 14:
			this.knockbackRising = true;
			this.fallingBack = false;
			this.vx = -this.signed(4);
			this.vy = -3;
			break;
		case 15:
			this.vy = 1;
			break;
		default:
			this.vy = 0;
			this.vx = 0;
			break;
		}

		this.animId = state;
		// frameIndexTable remaps some states per mapIndex: map 1 turns state 8 into frame set 17,
		// and map 2 turns it into 21. A -1 entry falls back to the state number itself.
		short frameSet = this.lookupFrame(this.animId, this.mapIndex);
		if(frameSet == -1) {
			frameSet = this.animId;
		}

		// actorAnims[sheet] must hold every frame set index that frameIndexTable can yield,
		// up to 24.
		this.frames = AssetLoader.actorAnims[this.sheet][frameSet];
		this.frameTimer = 0;
		this.frameIndex = this.frames[this.frameTimer];
	}

	byte lookupFrame(int action, int map) {
		return guardKey9 != IntegrityTable.keys[9]?0:frameIndexTable[map][action];
	}

	void updatePhysics() {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		// Runs only while screenState is SCREEN_GAME, and commits nextX and nextY to the position after
		// velocity and tile movement.
		if(Sprite.game.screenState != GameCanvas.SCREEN_GAME) {
			return;
		}

		this.updateVelocity();
		this.applyMovement();
		this.x = this.nextX;
		this.y = this.nextY;
	}

	/**
	 * When frameTimer has run past the action's frames, it wraps to 0 and the follow-up state is
	 * chosen. Then the frame is read, frame-timed effects fire, and movement is resolved and
	 * committed.
	 */
	void updateAnimation() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		// frameTimer is advanced in draw, not here, so animation only moves while frames are
		// drawn.
		if(this.frameTimer >= this.frames.length) {
			this.frameTimer = 0;
			switch(this.animId) {
			case 4:
				this.setAction((byte)15);
				break;
			case 5:
				this.setAction((byte)3);
				break;
			case 8:
				// Queued swings chain 8 to 9 to 10. comboPending arms comboTimer, which counts in
				// state 0 up to maxComboTimer and is cleared by the next setAction(8).
				if(attackQueued) {
					this.setAction((byte)9);
					attackQueued = false;
				} else {
					this.setAction((byte)0);
				}

				if(this.comboPending) {
					this.comboTimer = 1;
					this.comboPending = false;
				}
				break;
			case 9:
				if(attackQueued) {
					this.setAction((byte)10);
					attackQueued = false;
				} else {
					this.setAction((byte)0);
				}

				if(this.comboPending) {
					this.comboTimer = 1;
					this.comboPending = false;
				}
				break;
			case 10:
				this.setAction((byte)0);
				this.comboPending = false;
				break;
			case 11:
				this.specialReady = true;
				this.setAction((byte)0);
				break;
			case 12:
				this.setAction((byte)0);
				break;
			case 13:
				this.setAction((byte)0);
				break;
			// End of the defeat animation: one unit of stats[5] is spent, and retreatFlag starts
			// the countdown in checkRetreat. When stats[5] reaches zero, the stage ends and game
			// state 1 is entered.
			case 14:
				this.setAction((byte)0);
				this.active = false;
				retreatFlag = true;
				this.specialReady = true;
				--this.stats[5];
				if(this.stats[5] <= 0) {
					Sprite.game.gameOver = true;
					Sprite.game.changeGameState((byte)1);
					Sprite.game.gameOverTimer = 75;
				}
				break;
			case 16:
				// After state 16, invulnTimer is set to 2, and a queued swing goes straight to
				// state 9.
				this.invulnTimer = 2;
				if(attackQueued) {
					this.setAction((byte)9);
					attackQueued = false;
					break;
				}

				this.setAction((byte)2);
				break;
			default:
				break;
			}
		}

		this.frameIndex = this.frames[this.frameTimer];
		if(this.animId != 8 && this.animId != 16 && this.animId != 9 && this.animId != 10) {
			if(this.animId == 0) {
				if(this.comboTimer != 0) {
					this.comboTimer = this.comboTimer >= this.maxComboTimer?0:this.comboTimer + 1;
				}

				if(this.counterTimer != 0) {
					this.counterTimer = this.counterTimer >= this.maxCounterTimer?0:this.counterTimer + 1;
				}
			} else if(this.animId == 13 && this.frameIndex == 20 && this.frameTimer == 4) {
				// specialKinds maps selectedSpecial to branch 9, 10 or 11. The spend checks use fixed
				// floors of 10, 20 and 25, while the amount deducted comes from specialCosts, which
				// hasStoryItem can lower for slots 0 and 1.
				switch(this.specialKinds[Sprite.game.selectedSpecial]) {
				case 9:
					if(this.stats[9] >= 10) {
						Bullet.createWithSpeed(0, this.signed(15), this.levelStats[1][GameCanvas.savedStatBytes[1]], this.x + this.signed(30), this.y - 17, 3, 0, Sprite.game.heroShots, Bullet.MODE_STRAIGHT, this.flags);
						this.stats[9] -= this.specialCosts[0];
						this.specialReady = true;
					}
					break;
				case 10:
					if(this.stats[9] >= 20) {
						Bullet.createWithSpeed(0, this.signed(12), this.levelStats[1][GameCanvas.savedStatBytes[1]], this.x + this.signed(40), this.y - 28, 3, 1, Sprite.game.heroShots, Bullet.MODE_BOOMERANG, this.flags);
						this.stats[9] -= this.specialCosts[1];
					}
					break;
				case 11:
					if(this.stats[9] >= 25) {
						Bullet.create(0, this.signed(3), -15, this.levelStats[1][GameCanvas.savedStatBytes[1]], this.x + this.signed(10), this.y - 13, 3, 2, Sprite.game.heroShots, Bullet.MODE_ARC);
						this.stats[9] -= this.specialCosts[2];
						this.specialReady = true;
					}
					break;
				default:
					break;
				}
			}
		} else {
			this.tryAttack();
		}

		// resolveMovement is skipped while state 14 plays or during a retreat. In state 14,
		// updateVelocity sets nextX and nextY itself, so the knockback path ignores all collision
		// checks.
		if(this.animId != 14 && !retreatFlag) {
			this.resolveMovement();
		}

		this.updatePhysics();
	}

	boolean isHeadBlocked() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return false;
		}

		int[] tile = this.getTile(6);
		return Actor.isHitTile(Sprite.game.getTileValue(tile[0], tile[1]), this.vy);
	}

	/**
	 * For states 2, 3, 5, 11 and 15 the vertical tile check runs first, and state 4 picks the
	 * order by isHeadBlocked. moveHorizontal runs moveVertical again when blocked.
	 */
	void applyMovement() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		switch(this.animId) {
		case 2:
		case 3:
		case 5:
		case 11:
		case 15:
			this.moveVertical();
			this.moveHorizontal();
			break;
		case 4:
			if(this.isHeadBlocked()) {
				this.moveVertical();
				this.moveHorizontal();
			} else {
				this.moveHorizontal();
				this.moveVertical();
			}
			break;
		default:
			this.moveHorizontal();
			this.moveVertical();
			break;
		}

	}

	void moveHorizontal() {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		if(this.vx != 0) {
			boolean blocked = this.findTile(0);
			if(blocked) {
				switch(this.animId) {
				case 1:
					this.setAction((byte)0);
					break;
				case 7:
					this.setAction((byte)2);
					break;
				default:
					break;
				}
			}

			if(blocked) {
				this.moveVertical();
			}
		} else {
			this.checkSnap(0);
		}

	}

	void moveVertical() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		if(this.vy < 0) {
			if(this.findTile(1)) {
				switch(this.animId) {
				case 4:
				case 5:
					this.vy = 1;
					break;
				default:
					break;
				}
			}
		} else if(this.vy > 0) {
			if(this.findTile(1)) {
				switch(this.animId) {
				case 3:
				case 4:
				case 5:
				case 15:
					this.setAction((byte)0);
					break;
				case 7:
					this.setAction((byte)2);
					break;
				default:
					break;
				}
			}
		} else {
			this.checkSnap(1);
		}

	}

	/**
	 * Axis 0 moves nextX out of columns whose tile satisfies Actor.isWall, using 16-pixel
	 * tiles. Right column 5 with halfWidth 6 gives 74, and left column 3 gives 70. The left pass
	 * runs second and wins if both match.
	 */
	void checkSnap(int axis) {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		if(axis == 0) {
			int halfWidth = AssetLoader.bodyBoxSizes[this.sheet][this.animId << 1] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId << 1];
			int fromRow = this.getTile(2)[1];
			int toRow = this.getTile(3)[1];
			int column = this.getTile(2)[0];

			for(int row = fromRow; row <= toRow; ++row) {
				if(Actor.isWall(Sprite.game.getTileValue(column, row))) {
					this.nextX = column * 16 - halfWidth;
				}
			}

			int leftFromRow = this.getTile(0)[1];
			int leftToRow = this.getTile(1)[1];
			int leftColumn = this.getTile(0)[0];

			for(int row = leftFromRow; row <= leftToRow; ++row) {
				if(Actor.isWall(Sprite.game.getTileValue(leftColumn, row))) {
					this.nextX = (leftColumn + 1) * 16 + halfWidth;
				}
			}

			return;
		}

		// Axis 1: states 0, 1, 2, 6 and 7 start falling (state 3) only when there is no tile,
		// attachment, slope, crate, plate or conveyor under the hero, and no tile 5 or -5 at
		// getTile(5).
		if(axis == 1) {
			int[] tile;
			switch(this.animId) {
			case 0:
			case 1:
			case 2:
			case 6:
			case 7:
				tile = this.getTile(5);
				if(!this.findTile(1) && !this.hasAttached() && !Sprite.game.onSlope && !this.isOnCrate() && !this.isOnConveyor() && !this.isOnPlate() && Sprite.game.getTileValue(tile[0], tile[1]) != 5 && Sprite.game.getTileValue(tile[0], tile[1]) != -5) {
					this.setAction((byte)3);
				}
				break;
			default:
				break;
			}

			switch(this.animId) {
			case 0:
			case 2:
				tile = this.getTile(6);
				int tileValue = Sprite.game.getTileValue(tile[0], tile[1]);
				if(tileValue != 5 && tileValue != -5 && Actor.isHitTile(tileValue, this.vy) && this.hasAttached()) {
					this.setAction((byte)3);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Fall speed in vy is 6, 8 and 12 for the first three frames, then rises by 3 per
	 * update: 15, 18, 21, 24, 27, 30. Once it is at least 28 it is set to 28. A hit tile below
	 * holds it at 6, and one at the feet holds it at 4.
	 */
	void updateFallSpeed() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		int[] tile = this.getTile(5);
		int current = Sprite.game.getTileValue(tile[0], tile[1]);
		int below = Sprite.game.getTileValue(tile[0], tile[1] + 1);
		Sprite.game.getTileValue(tile[0], tile[1] + 2);
		if(Actor.isHitTile(below, this.vy)) {
			this.vy = 6;
		} else if(Actor.isHitTile(current, this.vy)) {
			this.vy = 4;
		} else if(this.frameTimer == 0) {
			this.vy = 6;
		} else if(this.frameTimer == 1) {
			this.vy = 8;
		} else if(this.frameTimer == 2) {
			this.vy = 12;
		} else {
			this.vy = this.vy >= 28?28:this.vy + 3;
		}

	}

	void updateVelocity() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		switch(this.animId) {
		case 3:
		case 15:
			this.updateFallSpeed();
			break;
		case 4:
		case 5:
			++this.vy;
			break;
		case 8:
		case 9:
		case 10:
			if(this.vy < 0) {
				this.vy += 6;
			} else if(this.vy > 0) {
				this.vy = this.vy > 18?18:this.vy + 5;
			}
			break;
		case 14:
			if(this.knockbackRising) {
				this.vy -= 3;
				if(this.vy <= -10) {
					this.fallingBack = true;
					this.knockbackRising = false;
				}
			}

			if(this.fallingBack && this.vy <= 0) {
				this.vy += 5;
			}

			// Worked knockback: state 14 starts vy at -3. Updates give -6, then -9, then
			// -12, which switches to falling back and adds 5 in the same update (-7). Then come -2
			// and 3, and vy stays at 3 from then on.
			this.nextX = this.x + this.vx;
			this.nextY = this.y + this.vy;
			break;
		default:
			break;
		}

	}

	void setTargetLevel(int nextLevel) {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		Sprite.game.targetLevel = (byte)nextLevel;
		Sprite.game.phaseTimer = 0;
	}

	/**
	 * Advances the hero's script. scriptId selects the script in heroScripts, and scriptStep is
	 * the step index, which startScript sets to -1. Past the last step, the level and script
	 * decide the follow-up; most set scriptDone or enter game state 12.
	 */
	void onAction() {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		++this.scriptStep;
		if(this.scriptStep >= AssetLoader.heroScripts[this.scriptId].length) {
			switch(Sprite.game.levelId) {
			case 0:
				switch(this.scriptId) {
				case 21:
					Sprite.game.scriptDone = true;
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 1:
				switch(this.scriptId) {
				case 23:
					Sprite.game.pendingScript = 32;
					this.startScript(32);
					break;
				case 32:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 3:
				switch(this.scriptId) {
				case 1:
					Sprite.game.changeGameState((byte)12);
					break;
				case 23:
					Sprite.game.pendingScript = 1;
					this.startScript(1);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 4:
				switch(this.scriptId) {
				case 23:
					Sprite.game.pendingScript = 24;
					this.startScript(24);
					break;
				case 24:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 6:
				switch(this.scriptId) {
				case 23:
					Sprite.game.pendingScript = 34;
					this.startScript(34);
					break;
				case 34:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 7:
				switch(this.scriptId) {
				case 41:
					pendingLevel = 3;
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 8:
				switch(this.scriptId) {
				case 26:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 11:
				switch(this.scriptId) {
				case 23:
					AssetLoader.questFlags[8] = 1;
					Sprite.game.gameState = 2;
					break;
				case 36:
					AssetLoader.questFlags[8] = 0;
					this.setTargetLevel(pendingLevel);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 13:
				switch(this.scriptId) {
				case 38:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 15:
				switch(this.scriptId) {
				case 28:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			case 18:
				switch(this.scriptId) {
				case 30:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					break;
				}
				break;
			case 20:
				switch(this.scriptId) {
				case 40:
					Sprite.game.changeGameState((byte)12);
					break;
				default:
					Sprite.game.scriptDone = true;
					break;
				}
				break;
			default:
				Sprite.game.scriptDone = true;
				break;
			}

		} else {
			// Step codes: 4 and 13 set that state, and 4 may also arm a timer. 61 waits for
			// handleStepEnd. 100 and 103 to 105 arm recoverTimer against path[1]. 101 sets facing,
			// and 102 starts a camera pan. Other non-negative values go to setAction. Steps that
			// read path[1] or path[2] must carry them.
			this.path = AssetLoader.heroScripts[this.scriptId][this.scriptStep];
			switch(this.path[0]) {
			case 4:
				this.setAction((byte)this.path[0]);
				if(this.path.length > 1) {
					this.recoverTimer = 1;
					this.recoverLimit = this.path[1];
				}
				break;
			case 13:
				this.setAction((byte)this.path[0]);
				break;
			case 61:
				break;
			case 100:
				this.recoverTimer = 1;
				this.recoverLimit = this.path[1];
				break;
			case 101:
				this.setFlagsShort((byte)0, (byte)this.path[1]);
				break;
			case 102:
				this.targetX = this.path[1];
				this.targetY = this.path[2];
				// The camera position is saved so that step 103 can tell when the pan has returned
				// to it.
				this.savedX = Sprite.game.cameraX;
				this.savedY = Sprite.game.cameraY;
				GameCanvas.cameraPanning = true;
				break;
			case 103:
				this.recoverTimer = 1;
				this.recoverLimit = this.path[1];
				break;
			case 104:
				this.recoverTimer = 1;
				this.recoverLimit = this.path[1];
				break;
			case 105:
				this.recoverTimer = 1;
				this.recoverLimit = this.path[1];
				Sprite.game.scriptDone = true;
				break;
			default:
				// A step value of -3 opens dialog 2 with path[1] as its argument, so negative
				// steps need a second element.
				if(this.path[0] >= 0) {
					this.setAction((byte)this.path[0]);
					break;
				}

				// negative entries start a dialog
				Sprite.game.dialogId = Math.abs(this.path[0]) - 1;
				Sprite.game.changeGameState((byte)5);
				Sprite.game.dialogArg = this.path[1];
				Sprite.game.startDialog(Sprite.game.dialogId);
				break;
			}
		}

	}

	void tryAttack() {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		int[] attackBox = this.getHeroAttackBox();
		Sprite.game.isAttackingEnemy(attackBox);
		if(Sprite.game.levers != null) {
			Trigger target = (Trigger)Sprite.game.findHitEntity(attackBox, Sprite.game.levers);
			// A swing lands at most one hit: swingHits is reset when an attack starts in
			// handleInput and raised after the first hit. On level 6, leversHit also marks the
			// creature by leverIndex so it is not hit again. leverIndex must be below 5.
			if(target != null && this.swingHits == 0 && this.leversHit[target.leverIndex] == -1) {
				if(Sprite.game.levelId != 6) {
					target.activate();
				}

				target.toggle();
				if(Sprite.game.levelId == 6) {
					this.leversHit[target.leverIndex] = 0;
					++AssetLoader.questFlags[7];
				}

				++this.swingHits;
			}
		}

	}

	/**
	 * Finds the first slope rectangle containing the destination. If the hero is close enough
	 * above its surface, nextY snaps onto it and the rectangle is recorded in slopeIndex and
	 * Sprite.game.onSlope is set. The loop stops at the first containing rectangle whether or not it counts as
	 * a landing.
	 */
	void checkSlopes() {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		if(AssetLoader.slopes == null) {
			return;
		}

		int hitIndex = -1;
		int surfaceY = 0;
		int slopeRow = 0;
		int index = 0;

		while(index < AssetLoader.slopes.length) {
			// each entry packs x, y, width and the slope direction bit
			int rectX = AssetLoader.slopes[index] >> 21 & 0x7ff;
			// x sits in bits 21 to 31, y in bits 10 to 20, width in bits 1 to 9 and the direction
			// in bit 0. For x 100, y 200, width 32 and direction 1, the entry is
			// (100<<21)|(200<<10)|(32<<1)|1.
			int rectY = AssetLoader.slopes[index] >> 10 & 0x7ff;
			int rectW = AssetLoader.slopes[index] >> 1 & 0x1ff;
			int rectH;
			// Levels 0 and 1 use 32-high slopes with slopeTable row 0, and levels 17 and 19 use
			// 34-high slopes with row 1. On other levels the rectangle is square and the surface
			// moves one pixel per pixel.
			switch(Sprite.game.levelId) {
			case 0:
			case 1:
				slopeRow = 0;
				rectH = 32;
				break;
			case 17:
			case 19:
				slopeRow = 1;
				rectH = 34;
				break;
			default:
				rectH = rectW;
				break;
			}

			int direction = AssetLoader.slopes[index] & 1;
			if(this.nextX < rectX || this.nextX > rectX + rectW || this.nextY < rectY || this.nextY > rectY + rectH) {
				// While on the recorded slope and stepping past one of its ends, nextY is pinned
				// to that end's height.
				if(this.vy >= 0 && Sprite.game.onSlope && this.slopeIndex == index) {
					if(this.nextX > rectX + rectW) {
						if(direction == 1) {
							this.nextY = rectY + rectH;
						} else {
							this.nextY = rectY;
						}
					} else if(this.nextX < rectX) {
						if(direction == 1) {
							this.nextY = rectY;
						} else {
							this.nextY = rectY + rectH;
						}
					}
				}

				++index;
				continue;
			}

			int offset;
			// slopeTable is indexed by nextX - rectX, which the containment test limits to rectW.
			// A row therefore needs at least rectW + 1 entries.
			if(rectW == rectH) {
				offset = this.nextX - rectX;
			} else {
				offset = slopeTable[slopeRow][this.nextX - rectX];
			}

			// Square example: a rectangle at x 100, y 200, width 32 with nextX 110 gives offset
			// 10. Direction 0 puts the surface at 222, and direction 1 puts it at 210.
			surfaceY = direction == 0?rectY + rectH - offset:rectY + offset;
			boolean landed = false;
			// The widest window decides. While vy is positive, any nextY no more than 28
			// above the surface counts as a landing; moving sideways the window is 14, and
			// standing it is 5.
			if(this.vy > 0) {
				if(this.nextY >= surfaceY - 5) {
					landed = true;
				}

				if(this.nextY >= surfaceY - 7) {
					landed = true;
				}

				if(this.nextY >= surfaceY - 8) {
					landed = true;
				}

				if(this.nextY >= surfaceY - 9) {
					landed = true;
				}

				if(this.nextY >= surfaceY - 28) {
					landed = true;
				}
			} else if(this.vx != 0) {
				if(this.nextY >= surfaceY - 13) {
					landed = true;
				}

				if(this.nextY >= surfaceY - 14) {
					landed = true;
				}
			} else if(this.nextY >= surfaceY - 5) {
				landed = true;
			}

			if(landed) {
				hitIndex = index;
				this.slopeIndex = (byte)index;
				Sprite.game.onSlope = true;
			}
			break;
		}

		if(hitIndex != -1) {
			if((this.animId == 3 || this.animId == 15 || this.animId == 4 || this.animId == 5) && this.vy >= 0) {
				this.setAction((byte)0);
			}

			// State 4 keeps its own height and is not pulled onto the slope.
			if(this.animId != 4 && this.vy >= 0) {
				this.nextY = surfaceY;
			}
		} else {
			this.slopeIndex = -1;
			Sprite.game.onSlope = false;
		}

	}

	void setBonusType(byte value) {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		this.bonusType = value;
	}

	/**
	 * Computes a tentative destination from the current position, then lets each check adjust
	 * nextX and nextY in turn. Later checks win, so reordering changes which obstacle decides the
	 * final spot. The result is committed to x and y only in updatePhysics.
	 */
	void resolveMovement() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		// vx carries the horizontal step and vy the vertical one. moveHorizontal,
		// moveVertical, checkSlopes and the state-14 branch of updateVelocity all rely on this
		// pairing, so swapping them here would break every collision check.
		this.nextX = this.x + this.vx;
		this.nextY = this.y + this.vy;
		this.prevX = this.x;
		this.prevY = this.y;
		this.checkQuestDone();
		this.checkStoryItems();
		this.checkPickups();
		this.checkHealthDrops();
		this.checkBarriers();
		this.checkStrap();
		this.checkSlopes();
		this.checkCrates();
		this.checkConveyors();
		this.checkPlatforms();
		this.checkContactDamage();
		this.checkDoorScripts();
		Sprite.game.hitsDoor(this.getHitBox(true));
		this.checkBonus();
		this.checkAreas();
	}

	private void checkAreas() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		if(Sprite.game.gameState == 2 && Sprite.game.drawAllowed && Sprite.game.gameState != 10) {
			Sprite.game.checkZoneTriggers(this.getHitBox(true));
		}

	}

	private void checkBonus() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		if(Sprite.game.hitsDoorRect(this.getHitBox(true))) {
			Sprite.game.flashPending = true;
		}

	}

	/**
	 * Door state 0 plays the script from stageTable column 6 and moves to state 1. State 2, set by
	 * checkQuestDone, plays the column 11 script. State 1 does nothing here.
	 */
	private void checkDoorScripts() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		if(Sprite.game.gameState == 2 && Sprite.game.bannerHeight == 164 && Sprite.intersectsRects(this.getHitBox(true), Sprite.game.findDoorRect())) {
			if(Sprite.doorTracker.states[Sprite.game.doorIndex] == 0) {
				Sprite.game.pendingScript = (byte)AssetLoader.stageTable[Sprite.game.doorIndex][6];
				Sprite.game.doorRegion = (byte)AssetLoader.stageTable[Sprite.game.doorIndex][12];
				Sprite.doorTracker.states[Sprite.game.doorIndex] = 1;
				this.startScript(Sprite.game.pendingScript);
			} else if(Sprite.doorTracker.states[Sprite.game.doorIndex] == 2) {
				Sprite.game.pendingScript = (byte)AssetLoader.stageTable[Sprite.game.doorIndex][11];
				this.startScript(Sprite.game.pendingScript);
			}
		}

	}

	private void checkContactDamage() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		// Contact damage applies only outside the cooldown and never during state 14. Each hazard
		// kind reads its damage from contactDamage by row and difficulty, so difficulty must be 0
		// to 2. Several hazards can each call inflictHit in one update.
		if(this.cooldownTimer == 0 && this.animId != 14) {
			int[] hitBox = this.getHitBox(true);
			if((Bullet)Sprite.game.findHitEntity(hitBox, Sprite.game.enemyShots) != null) {
				this.inflictHit(this.contactDamage[0][Sprite.game.difficulty]);
			}

			if(Sprite.game.blocks != null) {
				if((Trigger)Sprite.game.findHitEntity(this.getHitBox(false), Sprite.game.blocks) != null) {
					this.inflictHit(this.contactDamage[1][Sprite.game.difficulty]);
				}
			}

			if(Sprite.game.straps != null) {
				Sprite item = (Strap)Sprite.game.findHitEntity(this.getHitBox(false), Sprite.game.straps);
				// Strap items hurt only while their animId is 2 or 7.
				if(item != null && (item.animId == 2 || item.animId == 7)) {
					this.inflictHit(this.contactDamage[2][Sprite.game.difficulty]);
				}
			}

			if(Sprite.game.gates != null && (Monster)Sprite.game.findHitEntity(hitBox, Sprite.game.gates) != null) {
				this.inflictHit(this.contactDamage[3][Sprite.game.difficulty]);
			}

		}
	}

	/**
	 * Landing needs vy above 0, the getHitBox(true) box touching the platform while the
	 * getHitBox(false) box does not, and y at or above its top. nextY then goes 8 below the
	 * top. Side contact without a grab pushes nextX 10 pixels past the platform's half width.
	 */
	private void checkPlatforms() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		if(Sprite.game.plates != null) {
			int index;
			for(index = 0; index < Sprite.game.plates.length; ++index) {
				if(this.vy > 0 && !Sprite.intersectsRects(Sprite.game.plates[index].getBounds(), this.getHitBox(false)) && Sprite.intersectsRects(Sprite.game.plates[index].getBounds(), this.getHitBox(true)) && this.y <= Sprite.game.plates[index].y - Sprite.game.plates[index].height) {
					this.setPlate(Sprite.game.plates[index]);
					this.setAction((byte)0);
					this.nextY = Sprite.game.plates[index].y - Sprite.game.plates[index].height + 8;
					Sprite.game.plates[index].setOccupant(this);
				}
			}

			if(this.plateUnderfoot != null && !Sprite.intersectsRects(this.getHitBox(true), this.plateUnderfoot.getBounds())) {
				this.plateUnderfoot = null;
			}

			for(index = 0; index < Sprite.game.plates.length; ++index) {
				if(this.plateUnderfoot == null && Sprite.intersectsRects(Sprite.game.plates[index].getBounds(), this.getHitBox(true)) && !Sprite.game.plates[index].equals(Sprite.game.plates)) {
					if(this.x < Sprite.game.plates[index].x) {
						this.nextX = Sprite.game.plates[index].x - Sprite.game.plates[index].width / 2 - 10;
					} else if(this.x > Sprite.game.plates[index].x) {
						this.nextX = Sprite.game.plates[index].x + Sprite.game.plates[index].width / 2 + 10;
					}

					if(this.animId == 1) {
						this.setAction((byte)0);
					}
				}
			}

		}
	}

	private void checkConveyors() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		if(Sprite.game.conveyors != null) {
			if(!this.isOnConveyor()) {
				Strap item = (Strap)Sprite.game.findHitEntity(this.getHitBox(true), Sprite.game.conveyors);
				// Grabbing needs y at or above the item's y, and moving states then drop to
				// state 0. The hold ends when the getHitBox(false) box leaves the item.
				if(item != null && this.y <= item.y) {
					this.boardConveyor(item);
					if(this.animId == 3 || this.animId == 15 || this.animId == 4 || this.animId == 5) {
						this.setAction((byte)0);
					}
				}
			} else if(!Sprite.intersectsRects(this.getHitBox(false), this.conveyor.getBounds())) {
				this.leaveConveyor();
			}
		}

	}

	/**
	 * Three passes over crates. The first locks onto a crate landed on from above, and the last
	 * match wins. The second keeps the lock while y sits exactly one below its top in states 1,
	 * 6 or 7. The third pushes the hero off any other overlapping crate, except in state 6, which
	 * moves a crate the hero faces by vx.
	 */
	private void checkCrates() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return;
		}

		if(Sprite.game.crates != null) {
			Chaser[] crates = Sprite.game.crates;
			Chaser found = null;
			int count = 0;

			int index;
			for(index = 0; index < crates.length; ++index) {
				if(this.vy > 0 && !Sprite.intersectsRects(crates[index].getBounds(), this.getHitBox(false)) && Sprite.intersectsRects(crates[index].getBounds(), this.getHitBox(true)) && this.y <= crates[index].y - crates[index].height) {
					found = crates[index];
					++count;
				}
			}

			if(count != 0) {
				this.setAction((byte)0);
				this.crateUnderfoot = found;
				this.nextY = found.y - found.height + 1;
				count = 0;
			}

			if(this.crateUnderfoot != null && !Sprite.intersectsRects(this.getHitBox(true), this.crateUnderfoot.getBounds())) {
				this.crateUnderfoot = null;
			}

			for(index = 0; index < crates.length; ++index) {
				if(Sprite.intersectsRects(crates[index].getBounds(), this.getHitBox(true)) && this.y == crates[index].y - crates[index].height + 1 && (this.animId == 7 || this.animId == 1 || this.animId == 6)) {
					found = crates[index];
					++count;
				}
			}

			if(count != 0) {
				this.crateUnderfoot = found;
				this.nextY = found.y - found.height + 1;
			}

			for(index = 0; index < crates.length; ++index) {
				if(Sprite.intersectsRects(crates[index].getBounds(), this.getHitBox(true)) && !crates[index].equals(this.crateUnderfoot)) {
					if(this.animId != 6) {
						if(this.x < crates[index].x) {
							this.nextX = crates[index].x - crates[index].width / 2 - 10;
						} else if(this.x > crates[index].x) {
							this.nextX = crates[index].x + crates[index].width / 2 + 10;
						}

						if(this.animId == 1 && crates[index].overlapsAny(this.getHitBox(true))) {
							if((actionFlags & 4) != 0) {
								this.setAction((byte)6);
							} else {
								this.setAction((byte)0);
							}
						}
					} else if(this.animId == 6 && crates[index].overlapsAny(this.getHitBox(true))) {
						if(this.getFacing((byte)0) == 1 && this.x < crates[index].x) {
							this.nextX = crates[index].x - crates[index].width / 2 - (AssetLoader.bodyBoxSizes[this.sheet][this.animId * 2] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId * 2]) + 3;
						} else if(this.getFacing((byte)0) == 0 && this.x > crates[index].x) {
							this.nextX = crates[index].x + crates[index].width / 2 + (AssetLoader.bodyBoxSizes[this.sheet][this.animId * 2] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId * 2]) - 3;
						}

						if(this.x < crates[index].x && this.getFacing((byte)0) == 1 || this.x > crates[index].x && this.getFacing((byte)0) == 0) {
							crates[index].tryMove(this.vx);
						}
					}
				}
			}

		}
	}

	/**
	 * A gate stops sideways motion. nextX goes to the gate's left edge minus the state's half
	 * width when vx is zero or positive, and to its right edge plus that width otherwise.
	 */
	private void checkBarriers() {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		if(Sprite.game.barriers != null) {
			Sprite gate = (Monster)Sprite.game.findHitEntity(this.getHitBox(true), Sprite.game.barriers);
			if(gate != null) {
				if(this.vx >= 0) {
					this.nextX = gate.x - (AssetLoader.bodyBoxSizes[this.sheet][this.animId * 2] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId * 2]);
				} else if(this.vx < 0) {
					this.nextX = gate.x + gate.width + (AssetLoader.bodyBoxSizes[this.sheet][this.animId * 2] + AssetLoader.bodyBoxOffsets[this.sheet][this.animId * 2]);
				}

				if(this.animId == 1) {
					this.setAction((byte)0);
				}

				if(this.animId == 7) {
					this.setAction((byte)2);
				}
			}

		}
	}

	/**
	 * frameTimer advances after drawing, and only in game states 2 or 4 for a hero with
	 * linkIndex -1.
	 */
	void draw(Graphics graphics) {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		super.draw(graphics);
		this.drawSprites(graphics);
		if((Sprite.game.gameState == 2 || Sprite.game.gameState == 4) && this.linkIndex == -1) {
			++this.frameTimer;
		}

	}

	/**
	 * Each frame is a list of 4-short parts: image index, tile id (1-based, with its sign passed
	 * to quadrant), x offset and y offset. Tile id -3 reads actorClips entries 8 to 11. When not
	 * facing 1, x is measured from the far side using clip[2].
	 */
	void drawSprites(Graphics graphics) {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		byte animIndex = AssetLoader.attackIndexes[this.mapIndex][this.animId];
		if(animIndex != -1) {
			short[] clip = new short[4];
			byte frame = AssetLoader.overlayAnims[this.mapIndex][animIndex][this.frameTimer];
			if(frame >= 0) {
				short[] parts = AssetLoader.overlayParts[this.mapIndex][frame];

				for(int part = 0; part < parts.length / 4; ++part) {
					int base = part * 4;
					int tileBase = (Math.abs(parts[base + 1]) - 1) * 4;

					for(int corner = 0; corner < 4; ++corner) {
						clip[corner] = AssetLoader.actorClips[this.sheet][tileBase + corner];
					}

					int drawX;
					if(this.getFacing((byte)0) == 1) {
						drawX = this.x + parts[base + 2] - Sprite.game.cameraX;
					} else {
						drawX = this.x - parts[base + 2] - clip[2] - Sprite.game.cameraX;
					}

					int drawY = this.y + parts[base + 3] - Sprite.game.cameraY;
					byte transform = Sprite.quadrant(parts[base], parts[base + 1]);
					this.image = Sprite.game.titleImages[Math.abs(parts[base])];
					if(this.getFacing((byte)0) == 1) {
						AssetLoader.drawFrame(graphics, clip, drawX, drawY, transform, this.image);
					} else {
						AssetLoader.drawMirrored(graphics, clip, drawX, drawY, transform, this.image);
					}
				}
			}
		}

	}

	private void checkHealthDrops() {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		if(Sprite.game.effects != null) {
			PrizeEffect effect = (PrizeEffect)Sprite.game.findHitEntity(this.getHitBox(false), Sprite.game.effects);
			if(effect != null) {
				// A health drop adds 10 to energy, capped at maxEnergy, and is stopped after one contact.
				if(this.energy != this.maxEnergy) {
					this.energy += 10;
					if(this.energy >= this.maxEnergy) {
						this.energy = this.maxEnergy;
					}
				}

				effect.stop();
			}
		}

	}

	private void checkPickups() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		if(Sprite.game.pickups != null) {
			Trigger creature = (Trigger)Sprite.game.findHitEntity(this.getHitBox(true), Sprite.game.pickups);
			// Each creature pays out once, since pickupState is set to flyingState afterwards. Type 0 adds
			// to stats[5] on every pickup because the threshold is 1. Type 1 counts into stats[0]
			// until it reaches pickupsPerEnergyUp for the difficulty. The pickup that reaches it raises
			// stats[6] instead, and maxEnergy becomes 50 + 5 × stats[6] (stats[6] of 2 gives 60).
			if(creature != null && creature.pickupState != creature.flyingState) {
				switch(creature.animId) {
				case Trigger.PICKUP_LOWER:
					++this.stats[1];
					if(this.stats[1] >= 1) {
						++this.stats[5];
						this.lastBonusType = 1;
						this.setBonusType(this.lastBonusType);
						this.stats[1] = 0;
					}

					Projectile.spawn(creature.x + creature.width, creature.y + 10 + creature.height, 1, 12, 0);
					break;
				case Trigger.PICKUP_UPPER:
					if(this.stats[0] >= this.pickupsPerEnergyUp[Sprite.game.difficulty]) {
						++this.stats[6];
						this.lastBonusType = 0;
						this.setBonusType(this.lastBonusType);
						this.maxEnergy = (short)(50 + this.stats[6] * 5);
						this.stats[0] = 0;
					} else {
						++this.stats[0];
					}

					Projectile.spawn(creature.x + creature.width, creature.y + 10 + creature.height, 1, 12, 0);
					break;
				case Trigger.PICKUP_SMALL:
					creature.alive = false;
					++AssetLoader.questFlags[2];
					Projectile.spawn(creature.x, creature.y + creature.height, 1, 12, 0);
					break;
				default:
					break;
				}

				creature.pickupState = creature.flyingState;
			}
		}

	}

	/**
	 * When hotspot 0's item is registered and its story condition holds, the door at doorIndex
	 * moves to state 2. The hotspot also returns to its bonus position, and the script in
	 * stageTable column 10 starts. Column 13 is kept in the static pendingLevel for the script end
	 * on level 11.
	 */
	private void checkQuestDone() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		if(Sprite.game.gameState == 2) {
			if(Sprite.game.levelId == 7) {
				++AssetLoader.questCounters[10];
			}

			if(Sprite.game.hotspots != null && AssetLoader.storyItemData != null && Sprite.game.hotspots[0] != null && AssetLoader.registeredItems[Sprite.game.hotspots[0].pickupType] != -1 && this.hasStoryItem(Sprite.game.hotspots[0].pickupType)) {
				Sprite.doorTracker.states[Sprite.game.doorIndex] = 2;
				GameCanvas.skillMatrix[Sprite.game.difficulty][Sprite.game.doorIndex + 1] = 0;
				Sprite.game.hotspots[0].x = Sprite.game.hotspots[0].solvedX;
				Sprite.game.hotspots[0].y = Sprite.game.hotspots[0].solvedY;
				Sprite.game.pendingScript = (byte)AssetLoader.stageTable[Sprite.game.doorIndex][10];
				pendingLevel = (byte)AssetLoader.stageTable[Sprite.game.doorIndex][13];
				this.startScript(Sprite.game.pendingScript);
			}
		}

	}

	/**
	 * Stores the item in the first -1 slot of registeredItems. If no slot is free, the item is not
	 * recorded and storyItemDone is left unchanged.
	 */
	void registerItem(int item) {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		for(int slot = 0; slot < AssetLoader.registeredItems.length; ++slot) {
			if(AssetLoader.registeredItems[slot] == -1) {
				AssetLoader.registeredItems[slot] = (byte)item;
				AssetLoader.storyItemDone[item] = 0;
				break;
			}
		}

	}

	/**
	 * Not a pure query. A true result clears the item's trigger byte in questFlags. When the
	 * item's counter meets the costTable threshold, it also grants the reward, zeroes the counter
	 * and clears rewardsGranted for the current difficulty. Items 2, 6 and 10 advance their counter on
	 * every call, so each caller changes state.
	 */
	boolean hasStoryItem(int item) {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return false;
		}

		// Items 0, 3 and 8 reward once the counter has reached costTable[item][0]. Items 1, 2, 4,
		// 5, 6 and 9 reward only while it is at or below that value. Item 7 rewards only on an
		// exact match.
		switch(item) {
		case 0:
			if(AssetLoader.questFlags[0] == 1) {
				if(AssetLoader.questCounters[0] >= AssetLoader.questRewards[item][0]) {
					this.levelStats[1][0] += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[0] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[0] = 0;
				return true;
			}

			return false;
		case 1:
			if(AssetLoader.questFlags[1] >= 4) {
				if(AssetLoader.questCounters[1] <= AssetLoader.questRewards[item][0]) {
					this.maxEnergy += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[1] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[1] = 0;
				return true;
			}

			return false;
		case 2:
			++AssetLoader.questCounters[2];
			if(AssetLoader.questFlags[2] >= 2 && AssetLoader.questFlags[3] == 1) {
				if(AssetLoader.questCounters[2] <= AssetLoader.questRewards[item][0]) {
					this.regenBonus[0] = AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[2] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[2] = 0;
				return true;
			}

			return false;
		case 3:
			if(AssetLoader.questFlags[4] == 1) {
				if(AssetLoader.questCounters[3] >= AssetLoader.questRewards[item][0]) {
					this.levelStats[1][GameCanvas.savedStatBytes[1]] += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[3] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[4] = 0;
				return true;
			}
			break;
		case 4:
			if(AssetLoader.questFlags[5] == 1) {
				if(AssetLoader.questCounters[4] <= AssetLoader.questRewards[item][0]) {
					this.stats[12] += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[4] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[5] = 0;
				return true;
			}

			return false;
		case 5:
			if(AssetLoader.questFlags[6] >= 4) {
				if(AssetLoader.questCounters[5] <= AssetLoader.questRewards[item][0]) {
					this.regenBonus[1] = AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[5] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[6] = 0;
				return true;
			}
			break;
		case 6:
			++AssetLoader.questCounters[6];
			if(AssetLoader.questFlags[7] >= 5) {
				if(AssetLoader.questCounters[6] <= AssetLoader.questRewards[item][0]) {
					this.regenBonus[0] = AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[6] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[7] = 0;
				return true;
			}
			break;
		case 7:
			if(AssetLoader.questFlags[8] == 1) {
				if(AssetLoader.questCounters[7] == AssetLoader.questRewards[item][0]) {
					this.specialCosts[0] -= AssetLoader.questRewards[item][1];
					this.levelStats[0][0] += AssetLoader.questRewards[item][1];
					this.levelStats[0][1] += AssetLoader.questRewards[item][1];
					this.levelStats[0][2] += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[7] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[8] = 0;
				return true;
			}

			return false;
		case 8:
			if(AssetLoader.questFlags[9] == 1) {
				if(AssetLoader.questCounters[8] >= AssetLoader.questRewards[item][0]) {
					this.levelStats[1][2] += AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[8] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[9] = 0;
				return true;
			}
			break;
		case 9:
			if(AssetLoader.questFlags[10] == 1) {
				if(AssetLoader.questCounters[9] <= AssetLoader.questRewards[item][0]) {
					this.specialCosts[1] -= AssetLoader.questRewards[item][1];
					AssetLoader.questCounters[9] = 0;
					this.rewardsGranted[Sprite.game.difficulty][item] = 0;
				}

				AssetLoader.questFlags[10] = 0;
				return true;
			}
			break;
		case 10:
			++AssetLoader.questCounters[10];
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Skipped in states 3, 4 and 15. First contact with an unregistered pickup opens the firstDialog
	 * dialog and registers the item. Later contacts open repeatDialog, or storyDialog when hasStoryItem
	 * succeeds, which also sets storyItemDone so the pickup stops responding. Both paths enter game
	 * state 3, where update does nothing.
	 */
	private void checkStoryItems() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		if(Sprite.game.hotspots != null && this.animId != 4 && this.animId != 3 && this.animId != 15) {
			Pickup pickup = Sprite.game.findHitHotspot(this.getHitBox(true), this.getHitBox(false));
			if(pickup != null && pickup.alive) {
				byte type = pickup.pickupType;
				if(!Sprite.game.registerPickup(type)) {
					this.currentSequence = AssetLoader.dialogSequences[pickup.firstDialog];
					Sprite.game.startDialog(this.currentSequence[this.sequenceIndex]);
					this.registerItem(type);
					Sprite.game.changeGameState((byte)3);
					this.setAction((byte)0);
				} else if(AssetLoader.storyItemDone[type] != 1) {
					this.currentSequence = AssetLoader.dialogSequences[pickup.repeatDialog];
					if(this.hasStoryItem(type)) {
						this.currentSequence = AssetLoader.dialogSequences[pickup.storyDialog];
						Sprite.game.changeSlotFlag(pickup.pickupId, -1);
						AssetLoader.storyItemDone[type] = 1;
					}

					Sprite.game.startDialog(this.currentSequence[this.sequenceIndex]);
					Sprite.game.changeGameState((byte)3);
					this.setAction((byte)0);
				}
			}

		}
	}

	/**
	 * Runs only in game state 2. stats[9] gains 4 every 31 - regenBonus[1] updates, and the
	 * clamp applies only once it is at or above stats[10]. So 98 rises to 102 and drops to 100
	 * next time, and stats[10] must stay below 124 to fit a byte. energy gains 1 every 201 -
	 * regenBonus[0] updates, up to maxEnergy.
	 */
	void updateTimers() {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		if(Sprite.game.gameState == 2) {
			if(this.powerRegenTimer++ >= 30 - this.regenBonus[1]) {
				this.stats[9] = this.stats[9] >= this.stats[10]?this.stats[10]:(byte)(this.stats[9] + 4);
				this.powerRegenTimer = 0;
			}

			if(this.healthRegenTimer++ >= 200 - this.regenBonus[0]) {
				this.energy = this.energy >= this.maxEnergy?this.maxEnergy:(short)(this.energy + 1);
				this.healthRegenTimer = 0;
			}
		}

	}

	boolean isRepeatedInput(int action) {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return false;
		}

		// Input 0 never counts as repeated.
		return this.lastInput == action && action != 0;
	}

	int getAttack(int slot) {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return 0;
		}

		// The default stats[11] of 8 gives 16 plus levelStats[0][slot]; slot must be 0 to 2.
		return 2 * this.stats[11] + this.levelStats[0][slot];
	}

	int getDefence() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return 0;
		}

		return this.stats[12];
	}

	/**
	 * Reports whether the current script step has finished; step 61 never finishes here.
	 */
	boolean canAct() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return false;
		}

		switch(this.path[0]) {
		case 1:
			short target = this.path[1];
			if(this.x == target) {
				this.setAction((byte)0);
				return true;
			}

			if(this.prevX < target && this.getFacing((byte)0) != 1) {
				this.setFlagsShort((byte)0, (byte)1);
			} else if(this.prevX > target && this.getFacing((byte)0) != 0) {
				this.setFlagsShort((byte)0, (byte)0);
			}

			this.vx = this.signed(this.vx);
			if(this.animId == 0) {
				this.setAction((byte)1);
			}

			// A sign change between prevX - target and x - target means the target was crossed.
			// For prev 98, pos 103 and target 100, -2 × 3 < 0, so x snaps to 100.
			if((this.prevX - target) * (this.x - target) < 0) {
				this.x = this.path[1];
				this.setAction((byte)0);
				return true;
			}
			break;
		case 3:
		case 4:
		case 5:
		case 15:
			if(this.animId == 0) {
				return true;
			}

			if(this.path.length > 1 && this.recoverTimer > this.recoverLimit) {
				return true;
			}
			break;
		case 61:
			return false;
		case 100:
			if(this.recoverTimer > this.recoverLimit) {
				return true;
			}
			break;
		case 102:
			if(this.matchesRegion(Sprite.game.doorRegion)) {
				return true;
			}
			break;
		case 103:
			if(Sprite.game.cameraX == this.savedX && Sprite.game.cameraY == this.savedY) {
				GameCanvas.cameraPanning = false;
				return true;
			}
			break;
		case 104:
		case 105:
			if(this.recoverTimer > this.recoverLimit) {
				return true;
			}
			break;
		default:
			if(this.path[0] < 0) {
				return true;
			}

			// Plain state steps finish on the last frame of that state's frame set.
			if(this.frameTimer >= this.frames.length - 1) {
				return true;
			}
			break;
		}

		return false;
	}

	void leaveConveyor() {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return;
		}

		// conveyor must be non-null; checkConveyors calls this only while on one.
		this.conveyor.setRider(null);
		this.conveyor = null;
	}

	boolean isOnConveyor() {
		if(guardKey13 != IntegrityTable.keys[13]) {
			return false;
		}

		return this.conveyor != null;
	}

	void boardConveyor(Strap item) {
		if(guardKey9 != IntegrityTable.keys[9]) {
			return;
		}

		this.conveyor = item;
		item.setRider(this);
	}

	void setPlate(Trigger creature) {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return;
		}

		this.plateUnderfoot = creature;
	}

	void applyDamage(int amount) {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		// stats[12] (getDefence) absorbs damage, but a hit never costs less than 1. For example,
		// amount 10 with stats[12] of 4 removes 6, while amount 3 removes 1.
		int damage = amount - this.getDefence();
		switch(Sprite.game.levelId) {
		case 4:
			AssetLoader.questCounters[1] = 1;
			break;
		case 5:
		case 6:
			++AssetLoader.questCounters[6];
			break;
		case 17:
		case 18:
			++AssetLoader.questCounters[4];
			break;
		case 19:
			++AssetLoader.questCounters[9];
			break;
		default:
			break;
		}

		if(damage > 0) {
			this.energy -= damage;
		} else {
			--this.energy;
		}

		// At zero energy, state 14 starts. Clearing cooldownTimer undoes the 1 that state 11 set
		// in inflictHit, so checkContactDamage is held off by its state-14 test alone.
		if(this.energy <= 0) {
			this.setAction((byte)14);
			this.cooldownTimer = 0;
		}

	}

	boolean isOnCrate() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return false;
		}

		return this.crateUnderfoot != null;
	}

	boolean isOnPlate() {
		if(guardKey10 != IntegrityTable.keys[10]) {
			return false;
		}

		return this.plateUnderfoot != null;
	}

	/**
	 * regionRects rows must have at most 4 entries or the copy overruns rect; shorter rows leave
	 * the rest at 0.
	 */
	boolean matchesRegion(int region) {
		if(guardKey8 != IntegrityTable.keys[8]) {
			return false;
		}

		int[] rect = new int[4];

		for(int i = 0; i < AssetLoader.regionRects[region].length; ++i) {
			rect[i] = AssetLoader.regionRects[region][i];
		}

		if(Sprite.intersectsRects(Sprite.game.getViewRect(), rect)) {
			return true;
		}

		return false;
	}

	void moveCamera(int dx, int dy) {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		Sprite.game.cameraX += dx;
		Sprite.game.cameraY += dy;
	}

	/**
	 * Frame-timed effects for scripts, keyed by script (scriptId), step and recoverTimer value.
	 * Every branch that runs assumes hotspots[0] exists.
	 */
	void animate(int step) {
		if(guardKey12 != IntegrityTable.keys[12]) {
			return;
		}

		switch(this.scriptId) {
		case 1:
			switch(step) {
			case 3:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			default:
				break;
			}
			break;
		case 20:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 6:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 21:
			switch(step) {
			case 2:
				if(this.recoverTimer == 2 && this.flags == 0) {
					this.setFlagsShort((byte)0, (byte)1);
				}
				break;
			case 7:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 12:
				if(this.recoverTimer == 10) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 16) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 22:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 7:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 24:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			default:
				break;
			}
			break;
		case 25:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 7:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 26:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 5:
				if(this.recoverTimer == 10) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 16) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 29:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 4:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 31:
			switch(step) {
			case 2:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 9:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 33:
			switch(step) {
			case 8:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 34:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			default:
				break;
			}
			break;
		case 35:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 5:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 36:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 6:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				} else if(this.recoverTimer == 29) {
					Sprite.game.changeGameState((byte)12);
				}
				break;
			default:
				break;
			}
			break;
		case 37:
			switch(step) {
			case 1:
				if(this.recoverTimer == 3) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					Projectile.spawn(this.x, this.y, 1, 12, 4);
				} else if(this.recoverTimer == 9) {
					this.active = true;
					Sprite.game.hotspots[0].alive = true;
				}
				break;
			case 10:
				if(this.recoverTimer == 15) {
					Projectile.spawn(Sprite.game.hotspots[0].x, Sprite.game.hotspots[0].y, 1, 12, 4);
					this.registerItem(Sprite.game.hotspots[0].pickupType);
				} else if(this.recoverTimer == 21) {
					Sprite.game.hotspots[0].alive = false;
				}
				break;
			default:
				break;
			}
			break;
		case 39:
			if(step == 2 && this.recoverTimer == 5) {
				this.registerItem(Sprite.game.hotspots[0].pickupType);
			}
			break;
		default:
			break;
		}
	}

	void inflictHit(int amount) {
		if(guardKey11 != IntegrityTable.keys[11]) {
			return;
		}

		this.setAction((byte)11);
		this.applyDamage(amount);
	}

	static {
		dropThroughTimer = pendingLevel = 0;
		stats = new byte[13];
		attackQueued = retreatFlag = false;
		// Rows are per mapIndex, with one column per state 0 to 16. Rows 1 and 2 differ from row 0
		// only for states 8, 9, 10 and 16.
		frameIndexTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, {0, 1, 2, 3, 4, 5, 6, 7, 17, 18, 19, 11, 12, 13, 14, 15, 20}, {0, 1, 2, 3, 4, 5, 6, 7, 21, 22, 23, 11, 12, 13, 14, 15, 24}};
		// Row 0 grows by about one per two pixels and serves levels 0 and 1; row 1 serves levels
		// 17 and 19.
		slopeTable = new byte[][]{{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 25}, {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6, 7, 7, 8, 8, 9, 9, 10, 11, 11, 12, 12, 13, 13, 14, 15, 15, 16, 16, 17, 17, 18, 19, 19, 20, 20, 21, 21, 22, 23, 23, 24, 24, 25, 25, 26, 27, 27, 28, 28, 29, 29, 30, 31, 31, 32, 32, 33, 33, 34, 35, 35, 36, 37}};
	}
}
