package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.assets.Assets;
import fabrica.assets.ConfigComponent;
import fabrica.game.light.LightMap;
import fabrica.i18n.Translate;
import fabrica.session.ConnectionStatus;
import fabrica.utils.DayColor;
import fabrica.utils.Log;

public class Environment{
	private static final long MINUTES_IN_DAY=24*60;
	private static final long MINUTES_IN_HOUR=60;
	/**
	 * 1440 / 4 = 360 minutes, a quarter of a day.
	 */
	static final float SIX_HOURS=MINUTES_IN_DAY/4f;
	/**
	 * lastState starts at NoneState, which no period maps to, so the first frame with Normal music
	 * always starts period music.
	 */
	static final byte NoneState=0,AmbientState=1,DayState=2,NightState=3;

	//**** Debug Helpers ****//
	public static int distantFromServerCount;
	//**** Debug Helpers ****//

	public enum MusicState{Normal, Danger, Death}

	/** Current world time state */
	private final WorldTime worldTime = new WorldTime();
	/** Current world state */
	public WorldState worldState = new WorldState();
	/** Locally advanced world time. Can drift from the server's time.*/
	private float localWorldTime;
	private int diffCount;//debug helper
	/** To update server world time copy with local one at every full second */
	private float worldTimeTimer;
	/** Game time of the day in minutes 0 - 1440 */
	public long minuteOfTheDay;
	/** Smoothed minute of the day used for the ambient color */
	private float smoothMinuteOfTheDay=-1;
	/** The last day period state, used to switch music. */
	private int lastState =NoneState;
	/** Local computed danger level. Used when server variant is 0 */
	public byte localDangerLevel=-1;

	private long lastTime;
	private float localTimer;
	private boolean paused;
	public float waterTimer;
	private int localTimeDiffCount;//debug helper

	public MusicState musicState = MusicState.Normal;
	private long eventForNight=-1;
	private boolean firstUpdate;

	public final LightMap lights = new LightMap();
	/** Global light direction */
	public final Vector3 lightPosition;

	public Environment(){
		ConfigComponent config= (ConfigComponent) Assets.components.findOrReturnNull("Configs/Default");
		if(config==null){
			lightPosition=new Vector3(6f,8f,4f);
		}else{
			// The config vector is copied, so normalizing below leaves the config untouched.
			lightPosition=new Vector3(config.lightDirection);
		}

		if(Log.verbose) Log.v("Environment lightDir="+lightPosition);
		lightPosition.nor();
		firstUpdate =true;
	}

	/** Called when WorldState message is received from server*/
	public void onWorldUpdated(WorldState worldState){
		this.worldState =worldState;
		localDangerLevel=this.worldState.dangerLevel;
		if(Log.verbose) Log.v("WorldState changed. localDangerLevel="+localDangerLevel+" localDangerLevel="+localDangerLevel);
	}

	/** Called when WorldTime message is received from server */
	public void onWorldTimeUpdate(WorldTime data){
		worldTime.copyFrom(data);
		// The first message only seeds the time, with no drift check, and resets smoothing so the
		// ambient color snaps to it.
		if(firstUpdate){
			//initialization
			firstUpdate =false;
			smoothMinuteOfTheDay=-1;
			if(Log.verbose) Log.v("World time initialized: "+worldTime.time);
		}else if(paused){
			//just resumed the game, skip the drift check once
			paused=false;
			diffCount=0;
		}else if(data.time>0){
			//sync world time;
			double diff=Math.abs(localWorldTime-data.time);
			// Drift over 200 world minutes on five messages in a row is reported, and only while a
			// session exists. A message within range resets the count.
			if(diff>200){
				diffCount++;
				if(C.session!=null){
					//after repeated drift report a possible speed hack
					if(diffCount>=5){
						diffCount=0;
						AnalyticsManager.event("ServerSpeedHack",0, "localWorldTime", localWorldTime, "dataTime", data.time, "diff",diff);
					}
				}
			}else{
				diffCount=0;
			}
		}

		// Local time always resyncs to the server value, so drift is measured over one message
		// interval.
		localWorldTime=data.time;
	}

	public String getWorldTimeOfTheDay() {
		// No zero padding: time 2045 gives minute 605, shown as "10:5".
		long minOfDay = worldTime.time % MINUTES_IN_DAY;
		long hourOfDay = minOfDay / MINUTES_IN_HOUR;
		long minOfHour = minOfDay - (hourOfDay * MINUTES_IN_HOUR);
		return String.format("%s:%s", hourOfDay, minOfHour);
	}

	/** Update local state. Called once at every frame. */
	public void update(LocalEntity player){
		final float dt=Gdx.graphics.getDeltaTime();
		waterTimer+=dt*0.01f;

		if(player.isPlayerZombie()){
			if(musicState != MusicState.Death){
				C.audio.playMusic(true,"Death1");
				musicState = MusicState.Death;
			}
		}else{
			if(localDangerLevel>0){
				if(musicState != MusicState.Danger){
					C.audio.playMusic(true,"Danger1","Danger2","Danger3","Danger4","Danger5");
					musicState = MusicState.Danger;
				}
			}else{
				if(musicState != MusicState.Normal){
					// lastState is not reset, so period music resumes only at the next period
					// change.
					C.audio.stopMusic(false);
					musicState = MusicState.Normal;
				}
			}
		}

		localTimer+=dt;
		// Every 5 s of frame time, the app clock should also have moved about 5000 ms. lastTime
		// starts at 0, so the first check always counts as a mismatch.
		if(localTimer>=5){

			//check for speed hack timeScaleGlitch
			final long now= C.appEvents.getTime();
			final long expected=lastTime+5000;//add 5 seconds for equality check
			final long diff=Math.abs(now-(expected));
			//At least 1.25 seconds of difference compared to expected time.
			if(diff>=1250){
				localTimeDiffCount++;
				if(C.session!=null){
					if(localTimeDiffCount>=5){
						localTimeDiffCount=0;
						AnalyticsManager.event("SpeedHack",0,"diff",diff,"now",now,"lastTime",lastTime,"localTimer",localTimer
								,"fps", Gdx.graphics.getFramesPerSecond(),"dstFromSrvCount",distantFromServerCount
						);
						distantFromServerCount=0;
						C.sessionManager.notifyConnectionError(ConnectionStatus.TimeScaleDifference, Translate.translate("Notification.ServerTimeDifferenceTooLarge"));
						C.sessionManager.stopCurrentSession();
					}
				}
			}else{
				localTimeDiffCount=0;
			}

			localTimer=0;
			lastTime=now;
		}

		localWorldTime+=worldTime.speed*dt;
		//server time updated every 1 full second
		worldTimeTimer+=worldTime.speed*dt;
		// Adds at most one minute per frame and drops the remainder, because the timer is zeroed
		// rather than reduced.
		if(worldTimeTimer>=1){
			worldTime.time++;
			worldTimeTimer=0;
		}
		minuteOfTheDay=worldTime.time % MINUTES_IN_DAY;

		if(smoothMinuteOfTheDay==-1){
			smoothMinuteOfTheDay=(float)minuteOfTheDay;
		}else{
			// When the day wraps the minute drops, so snap instead of sweeping back through the
			// day.
			if(minuteOfTheDay<smoothMinuteOfTheDay) smoothMinuteOfTheDay=(float)minuteOfTheDay;
			// Closes a dt share of the gap each frame, e.g. 1.6% at dt 0.016.
			smoothMinuteOfTheDay+=(minuteOfTheDay-smoothMinuteOfTheDay)*dt;
		}

		DayColor.calculateAmbientColor(lights.ambientColor, smoothMinuteOfTheDay);

		// value is in six-hour units: minutes 0-287 ambient, 288-359 day, 360-1151 ambient,
		// 1152-1439 night.
		final float value=minuteOfTheDay/SIX_HOURS;
		int nextState;
		if(value<0.8f){
			nextState =AmbientState;
		}else if(value<1){
			nextState =DayState;
		}else if(value<2 || value<3 || value<3.2f){
			nextState =AmbientState;
		}else{
			nextState =NightState;
		}

		// While danger or death music plays, lastState keeps its old value, so the period change
		// is handled once music returns to Normal.
		if(nextState !=lastState && musicState==MusicState.Normal){
            lastState =nextState;
			if(nextState ==DayState){
				C.audio.playMusic(false,"Day1","Day2","Day3","Day4","Day5");
			}else if(nextState ==NightState){
				C.audio.playMusic(false,"Night1","Night2","Night3","Night4","Night5");
			}else{
				C.audio.playMusic(false,"Ambient1","Ambient2","Ambient3","Ambient4","Ambient5");
			}
		}

		if(C.context.channelState.isPrivate()){
			final long sunPeriodTime = worldTime.time % MINUTES_IN_DAY;
			// Minutes 2-5 span many frames, and eventForNight limits this to one event per day.
			// E.g. time 2883 is minute 3, nightCount 1.
			if(sunPeriodTime > 1 && sunPeriodTime <= 5){
				final long nightCount=worldTime.time/MINUTES_IN_DAY - 1;
				if(eventForNight != nightCount){
					AnalyticsManager.event("GP.PersonalChnl.Midnight", 100, "nightCount", nightCount, "publicUserKey", C.sessionManager.getPublicUserKey());
					eventForNight = nightCount;
				}
			}
		}
	}

	public int getLastState(){
		return lastState;
	}

	public void setDangerLevel(int dangerLevel) {
		// A positive server danger level overrides the local one.
		localDangerLevel=(worldState.dangerLevel>0?worldState.dangerLevel:(byte)dangerLevel);
	}

	public void pause() {
		// The next time message skips the drift check, and both counters restart.
		paused=true;
		diffCount=0;
		localTimeDiffCount=0;
	}
}
