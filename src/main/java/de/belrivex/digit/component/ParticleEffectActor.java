/*
 * A scene2d actor that shows a pooled particle effect. All instances share one static pool per
 * effect name. Each act call moves the effect to the actor's position and advances it. Once the
 * effect completes, the actor removes itself, which frees the effect back to its pool. Callers
 * trigger emission with start and can let a looping effect end with allowCompletion.
 */
package de.belrivex.digit.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;

import de.belrivex.digit.DigIt;

import java.util.HashMap;
import java.util.Map;

public class ParticleEffectActor extends Actor {

	//caching effect pools
	private static final Map<String, ParticleEffectPool> ParticlePools = new HashMap<>();

	private final ParticleEffectPool.PooledEffect effect;
	protected boolean finished = false;

	public ParticleEffectActor(DigIt digIt, String file){

		if(!ParticlePools.containsKey(file)) {
			final ParticleEffect particleEffect = digIt.getManager().get("data/" + file + ".party", ParticleEffect.class);
			if (file.equals("explosion"))particleEffect.scaleEffect(2f);
			ParticlePools.put(file, new ParticleEffectPool(particleEffect, 10, 50));
		}

		effect = ParticlePools.get(file).obtain();
		// An effect taken from the pool may have run before, so it and each of its emitters are
		// reset.
		effect.reset();
		for(final ParticleEmitter particleEmitter : effect.getEmitters()){
			particleEmitter.reset();
		}
	}

	@Override
	public void setColor(Color color){
		// Tints every emitter with one RGB colour; alpha is ignored and the actor's own colour is
		// left unchanged.
		for(final ParticleEmitter particleEmitter : effect.getEmitters()){
			particleEmitter.getTint().setColors(new float[]{color.r, color.g, color.b});

		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		effect.draw(batch);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		effect.setPosition(getX(), getY());
		effect.update(delta);

		if(effect.isComplete()){
			remove();
		}
	}

	public void start() {
		effect.start();
	}

	public void allowCompletion(){
		effect.allowCompletion();
	}

	@Override
	public boolean remove(){
		// Returns the effect to the shared pool and flags the actor finished; act calls this once
		// the effect completes.
		effect.free();
		finished = true;
		return super.remove();
	}

	public boolean isFinished() {
		return finished;
	}
}
