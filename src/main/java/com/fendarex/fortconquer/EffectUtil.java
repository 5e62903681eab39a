/*
 * Static helpers build timed modifiers for game entities: fades, scales, moves, camera pans,
 * waits, delayed calls and triggers. Each helper normally registers its modifier on the entity at
 * once, so several calls run side by side. Between startQueue and executeQueue on the same thread,
 * helpers add to a per-thread list instead. executeQueue turns that list into a SeqModifier on the
 * queue's entity, so the steps run one after another, and each step still acts on the entity it
 * was built for. Durations are passed in milliseconds and divided by 1000 to get the engine's
 * seconds.
 */
package com.fendarex.fortconquer;

import android.util.FloatMath;

import com.fendarex.andplugin.modifier.CameraCenterModifier;
import com.fendarex.andplugin.modifier.DelayCallModifier;
import com.fendarex.andplugin.modifier.ReuseMoveModifier;
import com.fendarex.andplugin.modifier.TriggerCondition;
import com.fendarex.andplugin.modifier.TriggerModifier;
import com.fendarex.fortconquer.kits.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;

public class EffectUtil
{
	/**
	 * Wraps a modifier so its updates always go to the fixed owner, not to the entity the engine
	 * updates. A queued step for one entity can then run inside a sequence registered on another.
	 * All other calls are forwarded to the wrapped modifier.
	 */
	public static class InnerOwnerModifier implements IEntityModifier
	{
		private final IEntity owner;
		private final IEntityModifier modifier;

		protected InnerOwnerModifier(InnerOwnerModifier that)
		{
			this.owner = that.owner;
			// The copy shares the owner but gets its own deep copy of the inner modifier, so it
			// animates the same entity with separate progress.
			this.modifier = that.modifier.deepCopy();
		}

		public InnerOwnerModifier(IEntity owner, IEntityModifier modifier)
		{
			this.owner = owner;
			this.modifier = modifier;
		}

		@Override
		public void addModifierListener(
				IModifierListener<IEntity> listener)
		{
			modifier.addModifierListener(listener);
		}

		@Override
		public IEntityModifier deepCopy()
				throws DeepCopyNotSupportedException
		{
			return new InnerOwnerModifier(this);
		}

		@Override
		public float getDuration()
		{
			return modifier.getDuration();
		}

		@Override
		public float getSecondsElapsed()
		{
			return modifier.getSecondsElapsed();
		}

		@Override
		public boolean isFinished()
		{
			return modifier.isFinished();
		}

		@Override
		public boolean isRemoveWhenFinished()
		{
			return modifier.isRemoveWhenFinished();
		}

		@Override
		public float onUpdate(float secondsDelta, IEntity target)
		{
			// The target passed in by the engine is ignored in favour of owner.
			return modifier.onUpdate(secondsDelta, owner);
		}

		@Override
		public boolean removeModifierListener(
				IModifierListener<IEntity> listener)
		{
			return modifier.removeModifierListener(listener);
		}

		@Override
		public void reset()
		{
			modifier.reset();
		}

		@Override
		public void setRemoveWhenFinished(boolean removeWhenFinished)
		{
			modifier.setRemoveWhenFinished(removeWhenFinished);
		}
	}

	interface INSTANCES
	{
		public interface COND
		{
			/**
			 * A condition that is never satisfied; blank passes it so that no condition can end
			 * its wait.
			 */
			TriggerCondition NEVER = new TriggerCondition()
			{
				@Override
				public boolean satisfied()
				{
					return false;
				}
			};
		}

		public interface TASK
		{
			Runnable NOTHING = new Runnable()
			{
				@Override
				public void run()
				{
				}
			};
		}
	}

	public interface MOVE
	{
	}

	/**
	 * Runs its list of modifiers one at a time, in list order. Each update passes the whole delta
	 * to the current child and moves on once that child reports finished. The next child starts on
	 * the following update, so time left over by a finishing child is not carried forward.
	 */
	public static class SeqModifier implements IEntityModifier
	{
		private int currentIndex = 0;
		private float secondsElapsed = 0;
		/**
		 * Held by reference; executeQueue hands over the thread's list and then drops its own
		 * reference to it.
		 */
		private List<IEntityModifier> subModifiers;

		public SeqModifier(List<IEntityModifier> modifiers)
		{
			this.subModifiers = modifiers;
		}

		@Override
		public void addModifierListener(
				IModifierListener<IEntity> listener)
		{
		}

		@Override
		public IEntityModifier deepCopy()
				throws DeepCopyNotSupportedException
		{
			return null;
		}

		@Override
		public float getDuration()
		{
			return 0;
		}

		@Override
		public float getSecondsElapsed()
		{
			return secondsElapsed;
		}

		@Override
		public boolean isFinished()
		{
			// An empty list counts as finished at once, and onUpdate then returns 0.
			return currentIndex >= subModifiers.size();
		}

		@Override
		public boolean isRemoveWhenFinished()
		{
			return true;
		}

		@Override
		public float onUpdate(float secondsDelta, IEntity target)
		{
			float retVal;

			if (isFinished())
			{
				retVal = 0;
			}
			else
			{
				retVal = subModifiers.get(currentIndex).onUpdate(
						secondsDelta, target);
				// whether the child-modifier is finished?
				if (subModifiers.get(currentIndex).isFinished())
				{
					currentIndex++;
				}
				// Counts every delta passed to a child, including the update on which that child
				// finished.
				secondsElapsed += secondsDelta;
			}

			return retVal;
		}

		@Override
		public boolean removeModifierListener(
				IModifierListener<IEntity> listener)
		{
			return true;
		}

		@Override
		public void reset()
		{
			currentIndex = 0;
			secondsElapsed = 0;
		}

		@Override
		public void setRemoveWhenFinished(boolean removeWhenFinished)
		{
		}

	}

	public static Timer timer = new Timer();

	/**
	 * Per-thread list of queued steps; it is null while no queue is open on this thread.
	 */
	private static ThreadLocal<List<IEntityModifier>> taskList = new ThreadLocal<List<IEntityModifier>>();
	/**
	 * Entity given to startQueue; a non-null value is what marks a queue as open (see isInQueue).
	 */
	private static ThreadLocal<IEntity> entity = new ThreadLocal<IEntity>();

	/**
	 * Needs taskList set for this thread, which startQueue guarantees whenever entity is set. Each
	 * step is wrapped with its own entity as owner.
	 */
	private static void addQueue(IEntity e, IEntityModifier modifier)
	{
		InnerOwnerModifier wrappedModifier = new InnerOwnerModifier(e, modifier);
		wrappedModifier.setRemoveWhenFinished(true);
		taskList.get().add(wrappedModifier);
	}

	/**
	 * 生成一个渐变动作，异步执行
	 */
	public static IEntityModifier alpha(IEntity entity, float toAlpha,
			int duration)
	{
		// The start alpha is read now, when the step is built, not when a queued step begins. For
		// example, duration 500 gives 0.5 s.
		IEntityModifier modifier = new AlphaModifier(duration / 1000.f,
				entity.getAlpha(), toAlpha);
		if (isInQueue())
		{
			addQueue(entity, modifier);
		}
		else
		{
			entity.registerEntityModifier(modifier);
		}
		return modifier;
	}

	/**
	 * 空白动作，用于补空
	 * 
	 * @param duration
	 *            ms
	 */
	public static IEntityModifier blank(IEntity owner, int duration)
	{
		// Duration is in milliseconds, as in the other helpers.
		return blockUntil(owner, duration, INSTANCES.COND.NEVER);
	}

	/**
	 * 生成一个等待动作，异步执行
	 * 
	 * @param expire
	 *            ms
	 * @param cond
	 *            跳出条件
	 */
	public static IEntityModifier blockUntil(IEntity owner, int expire,
			TriggerCondition cond)
	{
		TriggerModifier modifier = new TriggerModifier(expire / 1000.f, cond,
				INSTANCES.TASK.NOTHING);
		if (isInQueue())
		{
			addQueue(owner, modifier);
		}
		else
		{
			owner.registerEntityModifier(modifier);
		}
		return modifier;
	}

	public static void clearQueue()
	{
		// Closes the queue, so later helper calls on this thread register directly again.
		taskList.set(null);
		entity.set(null);
	}

	/**
	 * 生成一个延迟调用方法的动作
	 * 
	 * @param bondEntity
	 * @param clazz
	 *            需要延迟调用的对象的类
	 * @param object
	 *            需要延迟调用的对象
	 * @param methodName
	 *            方法名
	 * @param methodTypes
	 *            方法参数的类型数组
	 * @param parameters
	 *            参数数组
	 * @param delaySeconds
	 *            距今的延时，单位为ms
	 */
	public static IEntityModifier delayCall(final IEntity bondEntity,
			final Class<?> clazz, final Object object,
			final String methodName, final Class<?>[] methodTypes,
			final Object[] parameters, final int delaySeconds)
	{
		// The reflective call runs when the delay ends; delaySeconds is in milliseconds, so 1500
		// waits 1.5 s.
		return delayCall(bondEntity, new Runnable()
		{
			@Override
			public void run()
			{
				ReflectUtil.invokeMethod(clazz, object, methodName,
						methodTypes, parameters);
			}
		}, delaySeconds);
	}

	/**
	 * 生成一个延迟调用方法的动作
	 * 
	 * @param bondEntity
	 * @param task
	 *            作为参数的可执行task(一般是个匿名类)
	 * @param delaySeconds
	 *            距今的延时，单位为ms
	 */
	public static IEntityModifier delayCall(final IEntity bondEntity,
			Runnable task, final int delaySeconds)
	{
		DelayCallModifier modifier = new DelayCallModifier(delaySeconds / 1000.f,
				task);

		if (isInQueue())
		{
			addQueue(bondEntity, modifier);
		}
		else
		{
			bondEntity.registerEntityModifier(modifier);
		}

		return modifier;
	}

	/**
	 * startQueue must have run on this thread first, or entity.get() is null and registering
	 * throws. The sequence goes on the queue's entity; each step still targets its own owner.
	 */
	public static IEntityModifier executeQueue()
	{
		SeqModifier modifier = new SeqModifier(taskList.get());
		entity.get().registerEntityModifier(modifier);
		clearQueue();
		return modifier;
	}

	/**
	 * 生成一个飞行动作，异步执行
	 * 
	 * @param toX
	 * @param toY
	 * @param speed
	 *            w/ms
	 */
	public static IEntityModifier fly(IEntity entity, float toX, float toY,
			float speed)
	{
		// Takes a speed instead of a duration, unlike alpha and scale.
		IEntityModifier modifier = new ReuseMoveModifier(toX, toY, speed);
		if (isInQueue())
		{
			addQueue(entity, modifier);
		}
		else
		{
			entity.registerEntityModifier(modifier);
		}
		return modifier;
	}

	private static boolean isInQueue()
	{
		return entity.get() != null;
	}

	/**
	 * 生成一个移动摄像机指定位置的渐变动作，从摄像机当前中心位置开始计算。
	 * 
	 * @param speed
	 *            速度
	 * @return 渐变动作，异步执行
	 */
	public static IEntityModifier moveCamera(IEntity bondEntity, float centerX,
			float centerY, float speed)
	{
		// Starts from the camera's current centre, read when this is called.
		SmoothCamera camera = AppContext.getActivity().getCamera();
		return moveCamera(bondEntity, camera.getCenterX(), camera.getCenterY(),
				centerX, centerY, speed);
	}

	/**
	 * 生成一个移动摄像机的渐变动作
	 * 
	 * @return 渐变动作，异步执行
	 */
	public static IEntityModifier moveCamera(IEntity bondEntity, float fromX,
			float fromY, float toX, float toY, float speed)
	{
		// The duration is distance / speed. For example, from (0,0) to (300,400) at speed 250:
		// distance 500, so 2 s. A speed of 0 gives an infinite or NaN duration.
		float distance = FloatMath.sqrt((float) (Math.pow(toX - fromX, 2) + Math
				.pow(toY - fromY, 2)));
		IEntityModifier modifier = new CameraCenterModifier((distance / speed),
				AppContext.getActivity().getCamera(), toX, toY);
		if (isInQueue())
		{
			addQueue(bondEntity, modifier);
		}
		else
		{
			bondEntity.registerEntityModifier(modifier);
		}
		return modifier;
	}

	/**
	 * 生成一个缩放动作，异步执行
	 * 
	 * @param toSX
	 *            目的缩放尺寸X
	 * @param toSY
	 *            目的缩放尺寸Y
	 * @return 渐变动作，异步执行
	 */
	public static IEntityModifier scale(IEntity entity, float toSX,
			float toSY, int duration)
	{
		// Both start scales are read now, when the step is built.
		IEntityModifier modifier = new ScaleModifier(duration / 1000.f,
				entity.getScaleX(), toSX, entity.getScaleY(), toSY);
		if (isInQueue())
		{
			addQueue(entity, modifier);
		}
		else
		{
			entity.registerEntityModifier(modifier);
		}
		return modifier;
	}

	/**
	 * 绑定了IEntity的动作序列，最终通过executeQueue()创建的动作是作用并应用到该IEntity的
	 */
	public static void startQueue(IEntity e)
	{
		// Replaces any queue already open on this thread and discards the steps collected in it.
		taskList.set(new ArrayList<IEntityModifier>());
		entity.set(e);
	}

	public static IEntityModifier trigger(IEntity bondEntity, int expire,
			TriggerCondition cond, Runnable task)
	{
		IEntityModifier modifier = new TriggerModifier(expire / 1000.f, cond,
				task);
		if (isInQueue())
		{
			addQueue(bondEntity, modifier);
		}
		else
		{
			bondEntity.registerEntityModifier(modifier);
		}
		return modifier;
	}

}
